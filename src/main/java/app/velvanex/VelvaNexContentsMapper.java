/*
 * Stateless RxJava Function that converts smart contents info into a state object through
 * PrinterHelper.createSmartBrariZoState.
 */
package app.velvanex;

import app.print.context.PrinterHelper;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInfo;
import io.reactivex.functions.Function;

public final class VelvaNexContentsMapper implements Function {
    /**
     * The private constructor makes this the only instance, and with no fields it can be shared
     * across streams.
     */
    public static final VelvaNexContentsMapper instance = new VelvaNexContentsMapper();

    private VelvaNexContentsMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        // Throws ClassCastException unless the argument is CLSSSmartBrariZoContentsInfo.
        return PrinterHelper.createSmartBrariZoState((CLSSSmartBrariZoContentsInfo) obj);
    }
}
