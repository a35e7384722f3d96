/*
 * Connects to a printer over Wi-Fi Direct from its P2P MAC address, then fills in the device's IP
 * address and identity once the printer answers a search on the group network. connect makes one
 * timed attempt and, if that fails, restarts Wi-Fi and tries once more. Each attempt is a loop
 * driven by the peer's status: discover peers to learn the status, request a connection when the
 * peer is available or invited, and once connected search for the printer by MAC. Every wait is a
 * polling loop with a Deadline, so these calls block and belong on a worker thread.
 */
package app.wifi.p2p;

import android.content.Context;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.device.printer.PrinterDevice;
import app.network.wifi.WifiAutoConnector;
import app.device.network.ConnectionTypeHelper;
import app.device.util.Deadline;
import app.printer.search2.DualSearch;

import java.util.List;
import java.util.Locale;

public class WifiDirectConnector {
    public final WifiAutoConnector wifiConnector;

    public WifiDirectConnector(@NonNull Context context) {
        // The Wi-Fi connector is used here only to restart Wi-Fi before the second attempt.
        this.wifiConnector = new WifiAutoConnector(context.getApplicationContext(), false, 0);
    }

    /**
     * Synchronized, so one connect runs at a time per connector. Returns 0 on success, and -1 if
     * P2P was never initialized or both attempts fail. The worst case blocks for roughly 64
     * seconds: two 30-second attempts plus the 4-second pause.
     */
    @WorkerThread
    public synchronized int connect(@NonNull PrinterDevice device) throws InterruptedException {
        int result = -1;

        // The initialized flag is set by the first broadcast that the manager's receiver gets, so
        // WifiDirectManager.init must have run first.
        if (!WifiP2pState.INSTANCE.isInitialized()) {
            return result;
        }

        result = this.connectWithTimeout(device, 30000);

        if (result == 0) {
            return result;
        }

        // After a failed attempt, Wi-Fi is restarted and given four seconds to come back before
        // the second try.
        this.wifiConnector.restartWifi();
        Thread.sleep(4000L);
        result = this.connectWithTimeout(device, 30000);

        return result;
    }

    /**
     * Makes one attempt bounded by timeout milliseconds and returns 0 once the printer is found,
     * or -1 after the deadline. The deadline is checked only at the top of the loop, so a step
     * already running can finish past it.
     */
    @WorkerThread
    public final int connectWithTimeout(@NonNull PrinterDevice device, int timeout) throws InterruptedException {
        String macAddrInWiFiP2P;
        Deadline timeoutCounter;
        int result = -1;

        macAddrInWiFiP2P = device.getMacAddress();
        if (macAddrInWiFiP2P == null) {
            throw new IllegalArgumentException("MAC address cannot be null.");
        }

        timeoutCounter = new Deadline(timeout);

        // Peer status drives the steps: look up, connect, then find the printer on the group network
        int status = WifiP2pDevice.UNAVAILABLE;
        // Keeps the peer's P2P name so it can become the nickname on success.
        String deviceName = null;
        while (true) {
            if (timeoutCounter.isExpired()) {
                break;
            }

            Thread.sleep(100L);

            // Status starts as UNAVAILABLE, so the first pass always discovers peers.
            switch (status) {
                case WifiP2pDevice.UNAVAILABLE:
                    List<WifiP2pDevice> deviceList = WifiDirectManager.INSTANCE.discoverAndGetPeers();
                    if (deviceList == null) {
                        // No peers, or a failed discovery, just retries on the next pass.
                        continue;
                    }

                    for (WifiP2pDevice wifiP2pDevice: deviceList) {
                        if (macAddrInWiFiP2P.equalsIgnoreCase(wifiP2pDevice.deviceAddress)) {
                            status = wifiP2pDevice.status;
                            deviceName = wifiP2pDevice.deviceName;
                            // This break leaves only the for loop; the continue below returns to
                            // the while loop with the peer's status, or with UNAVAILABLE when the
                            // MAC was not among the peers.
                            break;
                        }
                    }
                    continue;
                case WifiP2pDevice.CONNECTED:
                    // Only CONNECTED leaves the switch and reaches the printer search below.
                    break;
                case WifiP2pDevice.INVITED:
                case WifiP2pDevice.AVAILABLE:
                    WifiP2pConfig wifiP2pConfig = new WifiP2pConfig();
                    // The framework gets the MAC in lowercase, with push-button WPS setup.
                    wifiP2pConfig.deviceAddress = macAddrInWiFiP2P.toLowerCase(Locale.ENGLISH);
                    wifiP2pConfig.wps.setup = WpsInfo.PBC;

                    WifiDirectManager manager = WifiDirectManager.INSTANCE;
                    boolean[] connectFailed = {false};
                    ActionCallback actionCallback = new ActionCallback(manager, connectFailed);

                    // Leave the current group before connecting
                    if (manager.state.isConnected() && !wifiP2pConfig.deviceAddress.equals(manager.state.getOwnerAddress())) {
                        // Waits up to five seconds for the owner address to clear, polling network
                        // info so the state updates. Before Android Q, requestNetworkInfo does
                        // nothing, so the clear comes from the connection-changed broadcast.
                        manager.p2pManager.removeGroup(manager.channel, null);
                        Deadline removeDeadline = new Deadline(5000);
                        while (!removeDeadline.isExpired()) {
                            manager.requestNetworkInfo();
                            manager.state.getOwnerAddress();
                            if (manager.state.getOwnerAddress() == null) {
                                break;
                            }
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                    }

                    boolean connectResult = false;
                    boolean connectRequested;
                    // Locks the manager while reading p2pManager and issuing connect; init and the
                    // receiver use the same lock.
                    synchronized (manager) {
                        connectRequested = manager.p2pManager != null;
                        if (connectRequested) {
                            manager.p2pManager.connect(manager.channel, wifiP2pConfig, actionCallback);
                        }
                    }
                    if (connectRequested) {
                        Deadline connectDeadline = new Deadline(5000);
                        // Succeeds when the shared state reports connected within five seconds; a
                        // failure callback or the deadline ends the wait, and the peer is then
                        // looked up again.
                        while (true) {
                            manager.requestNetworkInfo();
                            if (connectDeadline.isExpired()) {
                                break;
                            }
                            if (connectFailed[0]) {
                                break;
                            }
                            Thread.sleep(100L);
                            if (manager.state.isConnected()) {
                                connectResult = true;
                                break;
                            }
                        }
                    }

                    if (connectResult) {
                        status = WifiP2pDevice.CONNECTED;
                        continue;
                    }

                    status = WifiP2pDevice.UNAVAILABLE;
                    continue;
                default:
                    // Any other status, FAILED for example, sends the loop back to discovery.
                    status = WifiP2pDevice.UNAVAILABLE;
                    continue;
            }

            String deviceMacAddress = device.getMacAddress();
            if (deviceMacAddress == null) {
                throw new IllegalArgumentException(
                        "MAC address cannot be null.");
            }

            // Without an owner address the search is skipped, and the next pass repeats this step
            // because status is still CONNECTED.
            String wfdOwnerAddress = WifiP2pState.INSTANCE.getOwnerAddress();
            if(wfdOwnerAddress != null) {
                boolean[] found = {false};
                boolean[] failed = {false};

                DualSearch deviceSearcher = new DualSearch(
                        ConnectionTypeHelper.fromAddress(wfdOwnerAddress));
                MacSearchCallback callback = new MacSearchCallback(this,
                        deviceMacAddress, device, found, failed);

                // A true value means a search is running; the callback clears it when the search
                // reports an end, and the loop below then starts another.
                failed[0] = true;
                deviceSearcher.startSearch(callback);

                Deadline deviceSearchDeadline = new Deadline(5000);
                // Polls every 500 ms for up to five seconds, and a match sets result to 0.
                while (true) {
                    if (deviceSearchDeadline.isExpired()) {
                        break;
                    }

                    if (found[0]) {
                        result = 0;
                        break;
                    }

                    if (!failed[0]) {
                        failed[0] = true;
                        deviceSearcher.startSearch(callback);
                    }
                    Thread.sleep(500L);
                }
            }

            // On a miss, status stays CONNECTED, so the loop searches again until the outer
            // deadline.
            if (result == 0) {
                if(deviceName != null) {
                    // The P2P device name replaces the nickname only when discovery supplied one.
                    device.setNickname(deviceName);
                }
                break;
            }
        }


        return result;
    }
}
