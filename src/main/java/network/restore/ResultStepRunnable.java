/*
 * Shows error code 0 through the callback's view, then counts down the task's current latch so the
 * worker blocked in latch.await() continues in phase 6.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class ResultStepRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public ResultStepRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.showErrorCode(0);
        this.task.latch.countDown();
    }
}
