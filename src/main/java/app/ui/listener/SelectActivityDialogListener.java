/*
 * Dialog button handler that opens the Wi-Fi settings screen for a result with request code 7,
 * after setting pendingWifiSettingReturn on the activity.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class SelectActivityDialogListener implements DialogInterface.OnClickListener {
    public final SelectActivity activity;

    public SelectActivityDialogListener(SelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before launching, so it is already true when the result comes back.
        activity.pendingWifiSettingReturn = true;
        activity
                .startActivityForResult(ImageUtil
                        .getWifiSettingsIntent(activity.getApplicationContext()),
                        7);
    }
}
