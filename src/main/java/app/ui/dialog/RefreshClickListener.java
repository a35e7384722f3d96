/*
 * Click handler that treats its listener as the activity's SelectDialogListener, closes that
 * activity's info dialog, and asks its presenter to reload; a null listener does nothing.
 */
package app.ui.dialog;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStateSelectPrinterActivity;

/**
 * Dialog button listener.
 */
public class RefreshClickListener implements View.OnClickListener {
    public final CustomDialogs.EmptyListener listener;

    /**
     * constructor.
     * @param dialogs dialogs
     * @param listener listener.
     */
    public RefreshClickListener(CustomDialogs dialogs, CustomDialogs.EmptyListener listener) {
        // The dialogs argument is unused. A listener of any other EmptyListener type makes the
        // cast in onClick throw ClassCastException.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            RestoreNetworkStateSelectPrinterActivity.SelectDialogListener selectListener =
                    (RestoreNetworkStateSelectPrinterActivity.SelectDialogListener) listener;
            selectListener.activity.dismissInfoDialog();
            selectListener.activity.presenter.reload();
        }
    }
}
