/*
 * Runs a one-off Wi-Fi Direct peer discovery on a background thread and reports each peer to a
 * search listener as a printer entry. startSearch and stopSearch share one lock that guards the
 * current thread, so at most one search runs at a time. The thread calls the manager's discovery,
 * which blocks for up to about two seconds, then reports the results and ends with a status code.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Process;

import app.device.printer.PrinterDevice;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.device.DeviceSearcher;

public class DiscoverySearcher implements DeviceSearcher {
    public final Object lock = new Object();

    public SearchThread searchThread;

    public DiscoverySearcher() {
    }

    @Override
    public int startSearch(SearchListener callback) {
        int result;
        synchronized (this.lock)
        {
            // A thread that exists but has terminated may be replaced; one that is still running
            // makes the call return -1.
            if ((this.searchThread != null) && (Thread.State.TERMINATED != this.searchThread.getState()))
            {
                result = -1;
            }
            else
            {
                this.searchThread = new SearchThread(callback);
                this.searchThread.start();
                result = 0;
            }
        }
        return result;
    }

    @Override
    public int stopSearch() {
        synchronized (this.lock)
        {
            if (this.searchThread == null) {
                return -1;
            }
            // Interrupting wakes the thread from its discovery sleep, and the listener then gets
            // error code 2 instead of any devices.
            this.searchThread.interrupt();
            this.searchThread = null;
        }
        return 0;
    }

    public static class SearchThread
            extends Thread
    {
        public final DeviceSearcher.SearchListener callback;

        public SearchThread(DeviceSearcher.SearchListener callback)
        {
            this.callback = callback;
        }

        @Override
        public void run()
        {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            List<WifiP2pDevice> deviceList = null;
            try
            {
                deviceList = WifiDirectManager.INSTANCE.discoverAndGetPeers();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag; deviceList stays null, so this path reports error
                // 2.
                Thread.currentThread().interrupt();
            }
            // Null covers interruption, a missing P2P manager, a failed discovery request, no new
            // peer list within the wait, and an empty list.
            if (deviceList == null)
            {
                this.callback.onSearchError(2);
                return;
            }
            for (WifiP2pDevice device: deviceList)
            {
                IjCsPrinterExtension extension = new IjCsPrinterExtension();

                extension.setNickname(device.deviceName);
                // Only the P2P name and MAC are known here; the IP address comes later, from a
                // search on the group network.
                extension.setIpAddress(null);
                extension.setMacAddress(device.deviceAddress);
                extension.setConnectionType(PrinterDevice.CONNECTION_TYPE_WFD);

                this.callback.onDeviceFound(extension);
            }
            // Code 0, sent after all devices, marks a normal end of the search.
            this.callback.onSearchError(0);
        }
    }
}
