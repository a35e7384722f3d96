/*
 * Turns the framework's peer list into the shared state's filtered peer list, keeping only peers
 * whose primary device type starts with one of the manager's prefixes. Each stored list increments
 * the change counter that discoverAndGetPeers waits on.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;

public class PeerListHandler implements WifiP2pManager.PeerListListener {
    public final WifiDirectManager manager;

    public PeerListHandler(WifiDirectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        ArrayList<WifiP2pDevice> list = new ArrayList<WifiP2pDevice>(peers.getDeviceList());
        ArrayList<WifiP2pDevice> filteredList = null;

        // Keep only peers whose primary device type matches a known prefix
        ArrayList<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();
        for (WifiP2pDevice device : list) {
            for (String prefix : WifiDirectManager.deviceTypePrefixes) {
                String type = device.primaryDeviceType;
                // The prefixes "3-" and "0003" begin with different characters, so a device can
                // match at most one of them and is added once; a type of null matches neither.
                if ((type != null) && (type.startsWith(prefix))) {
                    devices.add(device);
                }
            }
        }
        if (devices.size() != 0) {
            filteredList = devices;
        }

        // When no peer matches, the previous list and the counter stay as they are, so a waiting
        // discovery sees no change and times out.
        if (filteredList != null) {
            WifiP2pState state = this.manager.state;
            synchronized (state) {
                state.peers = filteredList;
                state.changeCount.incrementAndGet();
            }
        }
    }
}
