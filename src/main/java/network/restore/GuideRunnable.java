/*
 * Shows one of two router guide dialogs through the callback's view; connectRouter() posts it on
 * each pass and waits for the answer.
 */
package network.restore;

import app.print.context.PrinterHelper;
import app.printer.setup.QuestionnaireFlowPresenter;

public class GuideRunnable implements Runnable {
    public final NetworkRestoreUseCase.RestoreTask task;

    public GuideRunnable(final NetworkRestoreUseCase.RestoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // connectRouter() uses the same check to decide whether answer 1 also opens Wi-Fi
        // settings.
        if (PrinterHelper.isFeatureEnabled(task.context)) {
            ((QuestionnaireFlowPresenter) task.callback).view.showConnectInfoDialog();
        } else {
            ((QuestionnaireFlowPresenter) task.callback).view.showSkipInfoDialog();
        }
    }
}
