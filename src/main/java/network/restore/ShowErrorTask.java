/*
 * Main-thread step posted by RestoreTask.call for final state 10, which restoreFromPrinter sets
 * when the phone is already on the requested SSID but the printer was not found.
 */
package network.restore;

import app.printer.setup.QuestionnaireTaskPresenter;

/**
 * Calling the ShowRestoreError method.<br>
 * 
 * */
public class ShowErrorTask implements Runnable {

    public final RestoreNetworkStateSelectPrinterUseCase.RestoreTask task;

    public ShowErrorTask(RestoreNetworkStateSelectPrinterUseCase.RestoreTask restoreTask) {
        this.task = restoreTask;
    }

    @Override
    public void run() {
        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) task.fListener;
        quesPresenter.view.openPhoneRestore();
    }
}
