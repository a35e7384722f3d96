/*
 * Marks the shared load task as cancelled when the dialog is cancelled, so tasks that check the
 * flag later return without launching anything.
 */
package app.banner;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class CancelFlagListener implements DialogInterface.OnCancelListener {

    public final EulaActivity.ImageLoadTask holder;

    public CancelFlagListener(EulaActivity.ImageLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        holder.cancelled = true;
    }
}
