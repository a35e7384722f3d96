/*
 * Dismiss handler that finishes the network setup activity with RESULT_OK when the dialog
 * manager's result code is 3; any other code leaves the activity open.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingActivity;

public class IJPrinterSetupDismissListener implements DialogInterface.OnDismissListener
{
    public final IJPrinterSetupNetworkSettingActivity activity;

    public IJPrinterSetupDismissListener(IJPrinterSetupNetworkSettingActivity ijPrinterSetupNetworkSettingActivity) {
        this.activity = ijPrinterSetupNetworkSettingActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The code is read when the dismiss fires, so it has to be set before the dialog closes.
        if (this.activity.dialogManager.resultCode == 3)
        {
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
    }
}
