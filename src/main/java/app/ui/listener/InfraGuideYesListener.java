/*
 * Click handler for the infrastructure guide dialog. It logs a FuncInfraGuideYes event for the
 * printer, then asks the toolbar activity to start its setup flow using the request code and
 * search flag captured at construction.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.device.printer.PrinterDevice;
import app.util.EventLogger;
import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class InfraGuideYesListener implements DialogInterface.OnClickListener {

    public final ToolbarActivity activity;
    public final PrinterDevice printer;
    /**
     * Both values are final primitives fixed when the listener is built, so later changes in the
     * activity do not reach them.
     */
    public final int requestCode;
    public final boolean searchAfterSetup;

    public InfraGuideYesListener(ToolbarActivity ctx, PrinterDevice printerData, int requestCode,
                                 boolean searchAfterSetup) {
        this.activity = ctx;
        this.printer = printerData;
        this.requestCode = requestCode;
        this.searchAfterSetup = searchAfterSetup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsStore store = SettingsStore.getInstance();
        // The event is logged before startSetupFlow runs, so it is recorded even if starting the
        // flow throws.
        EventLogger.logPrinterEvent(printer, store, "FuncInfraGuideYes", 1);

        // requestCode and searchAfterSetup are passed through unchanged to startSetupFlow.
        activity.startSetupFlow(requestCode, searchAfterSetup);
    }
}
