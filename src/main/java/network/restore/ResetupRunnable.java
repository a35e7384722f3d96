/*
 * Calls showRestoreDialog() on the callback's view after a failed restore following guide 3; the
 * worker then waits for answer 1, 2 or 8.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class ResetupRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public ResetupRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.showRestoreDialog();
    }
}
