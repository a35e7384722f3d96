/*
 * Calls cancel, not dismiss, on click, so the dialog's cancel listener runs and then the dialog
 * closes.
 */
package app.ui.dialog;

import android.content.DialogInterface;

/**
 * Dismiss cancel listener.
 */
public class DialogDismissCancelListener implements DialogInterface.OnClickListener {

    /**
     * Default constructor.
     */
    public DialogDismissCancelListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
