/*
 * Calls showFailureResult() on the callback's view; call() posts it as the closing step when the
 * flow ends in phase 7.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class StopRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public StopRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.showFailureResult();
    }
}
