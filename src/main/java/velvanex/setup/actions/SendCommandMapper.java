/*
 * Casts each item to PrinterDevice and returns the Single that fetchStatus builds by converting
 * uiMapper.observeContentsSize for that device with toSingle. Nothing is sent to the printer here.
 */
package velvanex.setup.actions;

import io.reactivex.functions.Function;
import app.device.printer.PrinterDevice;

public final class SendCommandMapper
        implements Function {

    public SendCommandMapper(VelvaNexSetupPresenter velvaNexSetupPresenter) {
        this.velvaNexSetupPresenter = velvaNexSetupPresenter;
    }

    public final VelvaNexSetupPresenter velvaNexSetupPresenter;

    @Override
    public final Object apply(Object t) {
        return velvaNexSetupPresenter
                .fetchStatus((PrinterDevice) t);
    }
}
