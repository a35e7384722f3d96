/*
 * Reports the outcome of a Wi-Fi Direct request: success asks the manager for fresh network info,
 * and failure raises a flag in a one-element array shared with the caller that polls it.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

public class ActionCallback implements WifiP2pManager.ActionListener {
    public final boolean[] failed;
    public final WifiDirectManager manager;

    public ActionCallback(WifiDirectManager manager, boolean[] failed) {
        this.manager = manager;
        this.failed = failed;
    }

    @Override
    public void onSuccess() {
        this.manager.requestNetworkInfo();
    }

    @Override
    public void onFailure(int reason) {
        this.failed[0] = true;
    }
}
