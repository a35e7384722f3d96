/*
 * Button listener that only cancels its dialog, so any cancel listener on that dialog runs.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
