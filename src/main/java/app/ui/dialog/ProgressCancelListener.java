/*
 * Cancels the progress dialog passed in at construction and ignores the dialog argument of the
 * click, so the handler always targets that one dialog.
 */
package app.ui.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Dialog cancel button.
 */
public class ProgressCancelListener implements DialogInterface.OnClickListener {
    public final ProgressDialog dialog;

    /**
     * constructor.
     * @param dialog dialog
     */

    public ProgressCancelListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.cancel();
    }
}
