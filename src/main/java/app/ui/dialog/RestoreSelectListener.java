/*
 * View click listener holding a RestoreSelectPrinterHandler. On click it closes the restore dialog
 * and starts the restore through the handler's activity presenter. The activity constructor
 * argument is not kept.
 */
package app.ui.dialog;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStateSelectPrinterActivity;

public class RestoreSelectListener implements View.OnClickListener {
    public final RestoreNetworkStateActivity.RestoreSelectPrinterHandler listener;

    public RestoreSelectListener(RestoreNetworkStateActivity restoreNetworkStateActivity, RestoreNetworkStateActivity.RestoreSelectPrinterHandler restoreSelectPrinterHandler) {
        this.listener = restoreSelectPrinterHandler;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        RestoreNetworkStateActivity.RestoreSelectPrinterHandler restoreSelectPrinterHandler = this.listener;
        if (restoreSelectPrinterHandler != null) {
            // The handler is cast to RestoreDialogListener, so any other handler type throws
            // ClassCastException on click.
            RestoreNetworkStateSelectPrinterActivity.RestoreDialogListener restoreDialogListener = (RestoreNetworkStateSelectPrinterActivity.RestoreDialogListener) restoreSelectPrinterHandler;
            // The dialog is closed before startRestore is called on the same activity's presenter.
            restoreDialogListener.activity.dismissRestoreDialog();
            restoreDialogListener.activity.presenter.startRestore();
        }
    }
}
