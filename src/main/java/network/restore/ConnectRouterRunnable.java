/*
 * Calls openWifiPanel() on the callback's view; RestoreTask posts it for its router question and
 * then blocks in awaitSignal() for the answer.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class ConnectRouterRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public ConnectRouterRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.openWifiPanel();
    }
}
