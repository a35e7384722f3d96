/*
 * On cancel, resets the shared PrinterHelper page range to -1 for both start and end.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.print.context.PrinterHelper;

public class RangeCancelListener implements DialogInterface.OnCancelListener {
    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        PrinterHelper.pageRangeEnd = -1;
        PrinterHelper.pageRangeStart = -1;
    }
}
