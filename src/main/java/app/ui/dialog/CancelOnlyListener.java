/*
 * Cancels the dialog on any button press; unlike dismiss, cancel also fires the dialog's cancel
 * listener.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class CancelOnlyListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
