/*
 * Dialog button handler that cancels the dialog it belongs to, so any cancel listener set on that
 * dialog runs as it closes.
 */
package app.ui.dialog;

import android.content.DialogInterface;

/**
 * Cancel button listener.
 */
public class DialogCancelClickListener implements DialogInterface.OnClickListener {

    /**
     * constructor.
     */
    public DialogCancelClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
