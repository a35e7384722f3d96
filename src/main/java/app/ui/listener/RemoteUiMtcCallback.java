/*
 * Dialog task for PrinterFunctionMenuActivity. prepare clears the warning-dialog flag and reloads
 * the printer. execute clears the flag, records the printer's display name under
 * ShowMTCWarningDialogYes, then starts RemoteUiNavigator with argument 1.
 */
package app.ui.listener;

import app.notice.SettingsStore;
import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.RemoteUiNavigator;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public class RemoteUiMtcCallback extends TaskBase {

    public final PrinterFunctionMenuActivity activity;

    public RemoteUiMtcCallback(PrinterFunctionMenuActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void prepare() {
        activity.mWarningDialogShown = false;
        activity.reloadPrinter(1);
    }

    @Override
    public void execute() {
        activity.mWarningDialogShown = false;

        SettingsStore store = SettingsStore.getInstance();
        store.putTypedString("ShowMTCWarningDialogYes",
                SettingsStore.getPrinterDisplayName(activity.mPrinter), 1);
        store.initStorage();

        // The settings entry is written first, and only the key and this argument differ from the
        // ink-low task.
        new RemoteUiNavigator().start(activity, 1, activity.networkComponents);
    }
}
