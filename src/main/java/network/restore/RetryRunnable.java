/*
 * Calls closeScreen() on the callback's view; call() posts it at once, without waiting, when the
 * flow ends in phase 1, 4 or 5.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class RetryRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public RetryRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.closeScreen();
    }
}
