/*
 * Click handler for SelectActivity's easy-print infrastructure guide dialog. It logs an
 * EasyPrintInfraGuideNo event for the current printer, marks the extension as having navigated
 * infra setup, and saves the extension through the activity's network components.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.util.EventLogger;
import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class EasyPrintInfraGuideListener implements DialogInterface.OnClickListener {

    public final SelectActivity activity;
    public final IjCsPrinterExtension extension;

    public EasyPrintInfraGuideListener(SelectActivity ctx, IjCsPrinterExtension ext) {
        this.activity = ctx;
        this.extension = ext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsStore store = SettingsStore.getInstance();
        EventLogger.logSelectedPrinterEvent(activity.currentPrinter, store, "EasyPrintInfraGuideNo", 1);

        // The flag is set before save, so the saved extension already carries it.
        extension.setHasNavigatedInfraSetup(true);
        activity.networkComponents.save(extension);
    }
}
