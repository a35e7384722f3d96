/*
 * Reaches the activity through the listener it is given, casting it to
 * RestoreNetworkStateSelectPrinterActivity.MarkerDialogListener, so any other listener type throws
 * ClassCastException on click.
 */
package app.ui.dialog;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStateSelectPrinterActivity;

/**
 * Negative button of the check box dialog: closes it and cancels the restore run.
 */
public class MarkerNegativeClickListener implements View.OnClickListener {
    public final CustomDialogs.MarkerListener listener;

    /**
     * The dialogs argument is neither stored nor used.
     */
    public MarkerNegativeClickListener(CustomDialogs dialogs, CustomDialogs.MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With a null listener the click does nothing.
        if (listener != null) {
            RestoreNetworkStateSelectPrinterActivity.MarkerDialogListener markerListener =
                    (RestoreNetworkStateSelectPrinterActivity.MarkerDialogListener) listener;
            markerListener.activity.dismissCheckboxDialog();
            markerListener.activity.presenter.reload();
        }
    }
}
