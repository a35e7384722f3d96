/*
 * Closes its dialog with dismiss, so unlike the cancel handlers it notifies no OnCancelListener.
 */
package app.ui.dialog;

import android.content.DialogInterface;

/**
 * Dismiss listener.
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * constructor.
     */
    public DismissDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
