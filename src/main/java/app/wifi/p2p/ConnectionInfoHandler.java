/*
 * Forwards connection info from the framework to WifiDirectManager.handleConnectionInfo, the last
 * step of the chain that requestConnectionInfo starts, which either updates or clears the shared
 * state.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

public final class ConnectionInfoHandler implements WifiP2pManager.ConnectionInfoListener {
    public final WifiDirectManager manager;

    public ConnectionInfoHandler(WifiDirectManager manager) {
        this.manager = manager;
    }

    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        this.manager.handleConnectionInfo(info);
    }
}
