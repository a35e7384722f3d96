/*
 * Passes network info from the framework to WifiDirectManager.requestConnectionInfo, which ignores
 * the info itself and asks for connection info to update the shared state.
 */
package app.wifi.p2p;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

public final class NetworkInfoHandler implements WifiP2pManager.NetworkInfoListener {
    public final WifiDirectManager manager;

    public NetworkInfoHandler(WifiDirectManager manager) {
        this.manager = manager;
    }

    public final void onNetworkInfoAvailable(NetworkInfo info) {
        this.manager.requestConnectionInfo(info);
    }
}
