/*
 * Dismiss handler that, when the progress dialog's result code is 3, returns RESULT_OK with the
 * extra params.RESULT_PARAMS_SHOW_PRINTER_REG_DIALOG set to false, then finishes through
 * finishWithIntent with the viewer intent.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJScanningActivity;

public class IJScanningDismissListener implements DialogInterface.OnDismissListener
{
    public final IJScanningActivity activity;

    public IJScanningDismissListener(IJScanningActivity ijScanningImplActivity) {
        this.activity = ijScanningImplActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (this.activity.progressDialog.resultCode == 3) {
            Intent setIntent = new Intent();
            setIntent.putExtra("params.RESULT_PARAMS_SHOW_PRINTER_REG_DIALOG", false);
            // setResult is called before finishing so the result is in place when the activity
            // closes.
            this.activity.setResult(Activity.RESULT_OK, setIntent);
            this.activity.finishWithIntent(this.activity.viewerIntent);
        }
    }
}
