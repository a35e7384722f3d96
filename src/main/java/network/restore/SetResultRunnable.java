/*
 * Passes the run's outcome to the view's onResult(). call() posts it only for phases 0 and 2, so
 * succeeded is true for phase 0 and false for phase 2.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class SetResultRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public SetResultRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        NetworkRestoreUseCase.RestoreCallback callback = this.task.callback;
        boolean succeeded = false;
        if (this.task.phase == 0) {
            succeeded = true;
        }

        ((QuestionnaireFlowPresenter) callback).view.onResult(succeeded);
    }
}
