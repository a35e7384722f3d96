/*
 * Calls openSelectPrinter() on the callback's view; call() posts it as the closing step when the
 * flow ends in phase 3.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class PrinterSetupRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public PrinterSetupRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.openSelectPrinter();
    }
}
