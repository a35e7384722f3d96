/*
 * Main-thread step, posted by retryRestore, that shows the detail dialog comparing the printer's
 * recorded network with the phone's current SSID; the worker then waits and reads answer 5, 6 or
 * 8.
 */
package network.restore;

import app.printer.setup.QuestionnaireTaskPresenter;

/**
 * Calling the SelectEnvironment screen.<br>
 * 
 * */
public class SelectEnvironmentTask implements Runnable {

    /**
     * Printer's recorded network name; never null here, because retryRestore returns before
     * posting when it is null.
     */
    public final String ssidKey;

    public final String ssid;

    public final RestoreNetworkStateSelectPrinterUseCase.RestoreTask task;

    public SelectEnvironmentTask(RestoreNetworkStateSelectPrinterUseCase.RestoreTask restoreTask, String presentSsidStr, String presentDoctorSSID) {
        this.task = restoreTask;
        this.ssidKey = presentSsidStr;
        this.ssid = presentDoctorSSID;
    }

    @Override
    public void run() {

        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) task.fListener;
        quesPresenter.view.showDetailDialog(this.ssidKey, this.ssid);
    }
}
