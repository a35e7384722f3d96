/*
 * Calls closeScreen() on the callback's view; for phases 0 and 2, call() posts it only after the
 * shown result has been answered.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class RestoreDoneRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;


    public RestoreDoneRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.closeScreen();
    }
}
