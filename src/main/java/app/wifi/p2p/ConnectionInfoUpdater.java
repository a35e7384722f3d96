/*
 * Receives the connection info that the broadcast receiver asks for after a P2P connection comes
 * up, and records the group owner's IP address and the connected flag in the shared state.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.print.image.ImageUtil;

public class ConnectionInfoUpdater implements WifiP2pManager.ConnectionInfoListener {
    public final WifiDirectManager manager;

    public ConnectionInfoUpdater(WifiDirectManager manager) {
        this.manager = manager;
    }


    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // Unlike handleConnectionInfo, null info or a missing owner address leaves the state as it
        // was instead of clearing it.
        if ((info != null) && (info.groupOwnerAddress != null)) {
            boolean isGroupOwner = info.isGroupOwner;

            String ownerAddress = ImageUtil.bytesToIpAddress(info.groupOwnerAddress.getAddress());

            this.manager.state.setOwnerAddress(isGroupOwner, ownerAddress);
            this.manager.state.setConnected(true);
        }
    }
}
