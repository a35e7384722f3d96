/*
 * Calls openWifiSettings() on the callback's view; connectRouter() posts it after answer 1 when
 * isFeatureEnabled() holds, and does not wait for it.
 */
package network.restore;

import app.printer.setup.QuestionnaireFlowPresenter;

public class OpenWifiSettingsRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public OpenWifiSettingsRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((QuestionnaireFlowPresenter) this.task.callback).view.openWifiSettings();
    }
}
