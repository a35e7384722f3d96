/*
 * Passes each PrinterStatus to reportStatus. reportStatus blocks while it loads contents, logs
 * analytics when the main status changes, resets the command to GET_STATUS and may queue an
 * auto-reply command.
 */
package velvanex.setup.actions;

import io.reactivex.functions.Consumer;
import app.domain.velvanex.model.PrinterStatus;

public final class ReportStatusConsumer
        implements Consumer {

    public ReportStatusConsumer(VelvaNexSetupPresenter velvaNexSetupPresenter) {
        this.velvaNexSetupPresenter = velvaNexSetupPresenter;
    }

    public final VelvaNexSetupPresenter velvaNexSetupPresenter;

    @Override
    final public void accept(Object t) {
        velvaNexSetupPresenter.reportStatus((PrinterStatus) t);
    }
}
