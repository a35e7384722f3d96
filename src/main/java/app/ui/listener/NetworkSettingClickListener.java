/*
 * On click, the network-setting activity is marked as resume pending. When a setup worker exists,
 * its latch is released so the worker can continue.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingActivity;
import printer.wifi.setup.SetupWorker;

public class NetworkSettingClickListener implements DialogInterface.OnClickListener {
    public final IJPrinterSetupNetworkSettingActivity activity;

    public NetworkSettingClickListener(IJPrinterSetupNetworkSettingActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set even when setupTask is null, so the pending state is kept when there is
        // no worker to wake.
        activity.resumePending = true;
        SetupWorker worker = activity.setupTask;
        if (worker != null) {
            worker.notifyLatch();
        }
    }
}
