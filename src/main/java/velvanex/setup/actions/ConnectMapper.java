/*
 * Casts each item to PrinterDevice and returns the Completable from the presenter's connect, which
 * delegates to uiMapper.downloadContents for that device. A different item type throws
 * ClassCastException.
 */
package velvanex.setup.actions;

import io.reactivex.functions.Function;
import app.device.printer.PrinterDevice;

public final class ConnectMapper
        implements Function {
    public ConnectMapper(
            VelvaNexSetupPresenter velvaNexSetupPresenter) {
        this.velvaNexSetupPresenter = velvaNexSetupPresenter;
    }

    public final VelvaNexSetupPresenter velvaNexSetupPresenter;

    @Override
    public final Object apply(Object t) {
        return velvaNexSetupPresenter.connect((PrinterDevice) t);
    }
}
