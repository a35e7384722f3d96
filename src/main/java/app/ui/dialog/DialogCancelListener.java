/*
 * Cancels the clicked dialog rather than dismissing it, so the dialog's cancel listener, if one is
 * set, also fires.
 */
package app.ui.dialog;

import android.content.DialogInterface;

/**
 * Cancel button listener.
 */
public class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * constructor.
     */
    public DialogCancelListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
