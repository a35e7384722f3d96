/*
 * Dialog click handler that closes the printer network-setting screen by finishing its activity,
 * whichever button was pressed.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingActivity;

public class NetworkSettingFinishListener implements DialogInterface.OnClickListener {

    public final IJPrinterSetupNetworkSettingActivity activity;

    public NetworkSettingFinishListener(IJPrinterSetupNetworkSettingActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
