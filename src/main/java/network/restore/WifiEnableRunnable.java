/*
 * Calls showConfirmDialog() on the callback's view when Wi-Fi is off; the worker then waits for
 * answer 1, 2 or 8.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class WifiEnableRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;


    public WifiEnableRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.showConfirmDialog();
    }
}
