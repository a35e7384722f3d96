package app.velvanex;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsAutoReply;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInfo;
import io.reactivex.functions.Function;

/**
 * Binds one autoReply, so every incoming contents info is resolved against that same reply. The
 * input must be a CLSSSmartBrariZoContentsInfo or the cast throws.
 */
public final class AutoReplyMapper implements Function {
    public final CLSSSmartBrariZoContentsAutoReply autoReply;

    public AutoReplyMapper(CLSSSmartBrariZoContentsAutoReply autoReply) { this.autoReply = autoReply; }

    @Override
    public final Object apply(Object contentsInfo) {
        return BrariZoUiMapper.resolveAutoReply(autoReply, (CLSSSmartBrariZoContentsInfo) contentsInfo);
    }
}
