/*
 * Runnable that dismisses the load task's dialog, if there is one, and then finishes the host
 * activity. Any exception is caught and dropped.
 */
package app.banner;

import app.print.context.PrinterHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class FinishTask implements Runnable {

    public final EulaActivity.ImageLoadTask holder;

    public FinishTask(EulaActivity.ImageLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            if (holder.dialog != null) {
                PrinterHelper.dismissDialogSafely(holder.dialog);
                // Clearing the reference stops other tasks from dismissing this dialog twice.
                holder.dialog = null;
            }
            holder.hostActivity.finish();
        }
        catch (Exception e) {
            e.toString();
        }
    }
}
