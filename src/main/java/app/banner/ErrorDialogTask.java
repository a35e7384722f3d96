/*
 * Replaces the load task's current dialog with a message dialog on the host activity. Any open
 * dialog is dismissed and its reference cleared first; then a dialog is built from the title and
 * message, given the dismiss listener, and shown. Exceptions are caught and dropped, so a failure
 * leaves no dialog.
 */
package app.banner;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.print.context.PrinterHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class ErrorDialogTask implements Runnable {

    public final String title;
    public final String message;
    public final DialogInterface.OnDismissListener listener;
    public final EulaActivity.ImageLoadTask holder;

    public ErrorDialogTask(EulaActivity.ImageLoadTask holder, String title, String message, DialogInterface.OnDismissListener listener) {
        this.holder = holder;
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (holder.dialog != null) {
                PrinterHelper.dismissDialogSafely(holder.dialog);
                // Clearing the field keeps a later task from dismissing the same dialog again.
                holder.dialog = null;
            }
            final AlertDialog dialog = PrinterHelper.createMessageDialog(holder.hostActivity, title, message);
            dialog.setOnDismissListener(listener);
            dialog.show();
        }
        catch (Exception e) {
            e.toString();
        }
    }
}
