/*
 * When run, shows a two-button alert dialog on the toolbar activity. Accepting stores an agreement
 * entry for this printer in SettingsStore, reinitialises the store and starts a RemoteUiNavigator.
 * Declining only dismisses the dialog. toolbarActivity hosts the dialog and the navigation, and
 * moreActivity only supplies networkComponents.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.notice.SettingsStore;
import app.device.printer.PrinterDevice;
import app.printer.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.RemoteUiNavigator;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

/**
 * Launches message dialog with cloud introduction text information.
 */
public class CloudIntroDialogRunnable implements Runnable {
    public final MoreSelectActivity moreActivity;
    public final ToolbarActivity toolbarActivity;
    public final PrinterDevice printer;

    public CloudIntroDialogRunnable(MoreSelectActivity activity, ToolbarActivity toolbarActivity, PrinterDevice printer) {
        this.moreActivity = activity;
        this.toolbarActivity = toolbarActivity;
        this.printer = printer;
    }

    @Override
    public void run() {
        new AlertDialogBuilder(toolbarActivity).setMessage(R.string.IDMC_182_DLG_MSG).setPositiveButton(R.string.IDMC_201_BTN, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final SettingsStore settingsStore = SettingsStore.getInstance();
                // Writes value 1 under the CloudIntroAgree key together with this printer's
                // display name. This happens before initStorage and before navigation starts.
                settingsStore.putTypedString("CloudIntroAgree", SettingsStore.getPrinterDisplayName(printer), 1);
                settingsStore.initStorage();
                RemoteUiNavigator navigator = new RemoteUiNavigator();
                // The navigation mode 6 and the more-select activity's networkComponents are
                // passed as they are.
                navigator.start(toolbarActivity, 6, moreActivity.networkComponents);
            }
        }).setNegativeButton(R.string.IDMC_202_BTN, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
