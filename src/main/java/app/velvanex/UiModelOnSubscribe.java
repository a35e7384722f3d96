package app.velvanex;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInfo;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Every call to subscribe() maps the same captured info into the emitter it is given.
 */
public final class UiModelOnSubscribe implements SingleOnSubscribe {
    public final CLSSSmartBrariZoContentsInfo info;

    public UiModelOnSubscribe(CLSSSmartBrariZoContentsInfo info) { this.info = info; }

    @Override
    public final void subscribe(SingleEmitter emitter) {
        BrariZoUiMapper.mapUiModel(info, emitter);
    }
}
