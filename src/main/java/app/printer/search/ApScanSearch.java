package app.printer.search;

import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import app.menu.CommandDispatcher;
import app.menu.ThreadedTask;
import app.network.wifi.WifiAutoConnector;
import app.ui.listener.SelectActivityCallbackAdapter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;

/**
 * Scans for setup SSIDs on a background thread.
 */
public class ApScanSearch extends ThreadedTask {
    // Initialized in startApScan
    public ApScanJob scanJob;

    /**
     * Same guard as the search starts: returns false while a scan is still running.
     */
    public boolean startApScan(@NonNull ApScanListener callback) {
        synchronized (this) {
            if (!super.isRunning()) {
                scanJob = new ApScanJob(callback);
                return super.startTask(scanJob);
            }
            return false;
        }
    }


    /**
     * Runs Wi-Fi AP scanning and hands the first setup SSID to the select screen.
     */
    public static class ApScanJob implements Callable {
        public ApScanListener listener;

        private ApScanJob(ApScanListener listener) {
            this.listener = listener;
        }

        /**
         * Returns without a result if Wi-Fi is not enabled; otherwise loops until a setup SSID is
         * found or the thread is interrupted.
         */
        @Override
        public Object call() {
            String ssid = null;
            ArrayList<String> foundSSIDs = null;

            WifiAutoConnector wifiAutoConnector = new WifiAutoConnector(MyApplication.getAppContext(), false, 0);
            wifiAutoConnector.workerThread = Thread.currentThread();
            if (wifiAutoConnector.wifiManager != null && wifiAutoConnector.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                while (true) {
                    // Clears the previous result, scans and waits at most 20 × 500 ms = 10 s for
                    // fresh results; an interrupt ends the wait and makes the 200 ms sleep throw.
                    wifiAutoConnector.scanNetworks(false);

                    // Wait 200ms before reading the scan results
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        break;
                    }

                    // Check if there is any result
                    if (wifiAutoConnector.scanResults != null) {
                        // Check setup SSID from the list of APs
                        foundSSIDs = new ArrayList<>();
                        for (int i = 0; i < wifiAutoConnector.scanResults.size(); ++i) {
                            String foundSSID = wifiAutoConnector.scanResults.get(i).SSID;
                            if (SetupUtil.isPrinterApSsid(foundSSID)) {
                                foundSSIDs.add(foundSSID);
                            }
                        }

                        // Stops on the first scan with any setup SSID; otherwise it scans again
                        // after 30 s.
                        if (foundSSIDs.size() != 0) {
                            break;
                        }
                    }

                    try {
                        Thread.sleep(30000L);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            // Only the first match, in scan-result order, is reported.
            if (foundSSIDs == null || foundSSIDs.size() == 0) {
                ssid = null;
            }
            else {
                ssid = foundSSIDs.get(0);
            }

            if (ssid != null) {
                // Assumes the listener's host is a SelectActivityCallbackAdapter; any other type
                // throws ClassCastException.
                SelectActivityCallbackAdapter selectActivityCallback = (SelectActivityCallbackAdapter) listener.getHost();
                SelectActivity.hideSearchingSsidDialog(selectActivityCallback.activity);
                selectActivityCallback.activity.showSsidFoundDialog(ssid, 0);

            }

            return null;
        }
    }

    /**
     * Receives the result of the setup SSID scan.
     */
    public interface ApScanListener {
        CommandDispatcher.DispatcherHost getHost();
    }
}
