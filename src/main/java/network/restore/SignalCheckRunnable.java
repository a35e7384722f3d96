/*
 * Calls showWarningDialog() on the callback's view when the signal level is 5 or lower; the worker
 * then waits for answer 2, 8 or 9.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class SignalCheckRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public SignalCheckRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.showWarningDialog();
    }
}
