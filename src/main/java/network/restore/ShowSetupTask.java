/*
 * Main-thread step that closes the restore screen; RestoreTask.call posts it for final states 1, 4
 * and 7 instead of calling finish, so no result dialog is shown.
 */
package network.restore;

import app.printer.setup.QuestionnaireTaskPresenter;

/**
 * Closing the restore screen.<br>
 * 
 */
public class ShowSetupTask implements Runnable {

    public final RestoreNetworkStateSelectPrinterUseCase.RestoreTask task;

    public ShowSetupTask(RestoreNetworkStateSelectPrinterUseCase.RestoreTask restoreTask) {
        this.task = restoreTask;
    }

    @Override
    public void run() {
        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) task.fListener;
        quesPresenter.view.closeScreen();
    }
}
