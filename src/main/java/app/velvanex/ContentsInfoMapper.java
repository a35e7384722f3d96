/*
 * Stateless RxJava Function that passes each contents info to BrariZoUiMapper.deferredInfo. The
 * private constructor leaves INSTANCE as the only instance this code creates.
 */
package app.velvanex;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInfo;
import io.reactivex.functions.Function;

public final class ContentsInfoMapper implements Function {
    public static final ContentsInfoMapper INSTANCE = new ContentsInfoMapper();

    private ContentsInfoMapper() {
    }

    @Override
    public final Object apply(Object contentsInfo) {
        // The input must be a CLSSSmartBrariZoContentsInfo.
        return BrariZoUiMapper.deferredInfo((CLSSSmartBrariZoContentsInfo) contentsInfo);
    }
}
