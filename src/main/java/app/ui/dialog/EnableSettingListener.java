/*
 * Sets the static PrinterHelper.dialogCancelled flag to true before cancelling, so cancel
 * listeners see true.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.print.context.PrinterHelper;

public class EnableSettingListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        PrinterHelper.dialogCancelled = true;
        dialogInterface.cancel();
    }
}
