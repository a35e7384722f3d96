/*
 * Dialog button handler for the infrastructure setup prompt: it logs EasyPrintInfraGuideYes for
 * the current printer, marks the extension as having navigated infra setup, saves it through
 * networkComponents, and starts setup flow 3 with false.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.util.EventLogger;
import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class InfraSetupYesListener implements DialogInterface.OnClickListener
{
    public final SelectActivity activity;
    public final IjCsPrinterExtension extension;

    public InfraSetupYesListener(SelectActivity activity, IjCsPrinterExtension extension) {
        this.activity = activity;
        this.extension = extension;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsStore instance = SettingsStore.getInstance();
        // The event is counted once against the shared SettingsStore instance.
        EventLogger.logEvent(this.activity.currentPrinter, instance, "EasyPrintInfraGuideYes", 1);
        // The flag is set before save, so the registered extension already carries it.
        this.extension.setHasNavigatedInfraSetup(true);
        this.activity.networkComponents.save(this.extension);
        this.activity.startSetupFlow(3, false);
    }
}
