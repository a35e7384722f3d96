/*
 * Button listener doing the same -1 reset of both PrinterHelper page range bounds as
 * RangeCancelListener, then dismissing the dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.print.context.PrinterHelper;

public class ResetRangeListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        PrinterHelper.pageRangeEnd = -1;
        PrinterHelper.pageRangeStart = -1;
        dialogInterface.dismiss();
    }
}
