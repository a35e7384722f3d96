/*
 * Runs checkWifiDirect() on the callback's view; RestoreTask posts it to the main thread and then
 * waits in awaitSignal() for the answer.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class ConnectDirectRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;


    public ConnectDirectRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.checkWifiDirect();
    }
}
