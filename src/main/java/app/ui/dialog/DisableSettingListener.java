/*
 * Clears the static PrinterHelper.dialogCancelled flag before cancelling, so any cancel listener
 * already sees false.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.print.context.PrinterHelper;

public class DisableSettingListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        PrinterHelper.dialogCancelled = false;
        dialogInterface.cancel();
    }
}
