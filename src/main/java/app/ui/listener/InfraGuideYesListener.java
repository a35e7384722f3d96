package app.ui.listener;

import android.content.DialogInterface;

import app.device.printer.PrinterDevice;
import app.util.EventLogger;
import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class InfraGuideYesListener implements DialogInterface.OnClickListener {

    public final ToolbarActivity activity;
    public final PrinterDevice logEntry;
    public final int requestCode;
    public final boolean flag;

    public InfraGuideYesListener(ToolbarActivity ctx, PrinterDevice printerData, int requestCode,
                                 boolean flag) {
        this.activity = ctx;
        this.logEntry = printerData;
        this.requestCode = requestCode;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsStore store = SettingsStore.getInstance();
        // The event is logged before the setup flow starts, on every click of this button.
        EventLogger.logPrinterEvent(logEntry, store, "FuncInfraGuideYes", 1);

        // requestCode and flag are passed through unchanged to startSetupFlow.
        activity.startSetupFlow(requestCode, flag);
    }
}
