/*
 * Click handler for the infrastructure guide dialog that logs a FuncInfraGuideNo event for the
 * printer given at construction. It changes no other state.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.device.printer.PrinterDevice;
import app.util.EventLogger;
import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class InfraGuideNoListener implements DialogInterface.OnClickListener {

    public final PrinterDevice printer;

    public InfraGuideNoListener(ToolbarActivity ctx, PrinterDevice printerData) {
        this.printer = printerData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsStore store = SettingsStore.getInstance();
        EventLogger.logPrinterEvent(printer, store, "FuncInfraGuideNo", 1);
    }
}
