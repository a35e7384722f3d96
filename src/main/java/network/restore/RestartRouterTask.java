/*
 * Main-thread step that shows the router-restart checkbox dialog, while the restore worker blocks
 * in waitForCallback until notifyResult gives answer 1 (restart) or 8 (cancel).
 */
package network.restore;

import app.printer.setup.QuestionnaireTaskPresenter;

/**
 * Calling the RestartRouter screen.<br>
 * 
 * */
public class RestartRouterTask implements Runnable {

    public final RestoreNetworkStateSelectPrinterUseCase.RestoreTask task;

    public RestartRouterTask(RestoreNetworkStateSelectPrinterUseCase.RestoreTask restoreTask) {
        this.task = restoreTask;
    }

    @Override
    public void run() {
        // The listener passed to the use case must be a QuestionnaireTaskPresenter, or this cast
        // fails.
        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) task.fListener;
        quesPresenter.view.showCheckboxDialog();
    }
}
