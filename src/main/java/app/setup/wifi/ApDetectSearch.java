/*
 * Watches Wi-Fi scan results on a ThreadedTask worker and posts each batch of newly seen
 * setup-network SSIDs to the main thread, where the listener's controller view shows them.
 * startDetect creates one SsidDetectJob only when no task is running. The job's call runs scanLoop
 * until it is interrupted, then stores the number of distinct SSIDs seen if that beats the stored
 * count. The listener must be a ConnectCallback, since both the Wi-Fi-off path and the posted
 * runnable cast it.
 */
package app.setup.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import app.menu.BlockingGate;
import app.menu.ThreadedTask;
import app.network.wifi.WifiAutoConnector;
import app.notice.SettingsStore;
import app.printer.setup.ConnectCallback;
import app.printer.setup.SetupController;
import app.device.network.ConnectionTypeHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import printer.wifi.setup.WifiNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the SSID detection loop and delivers available setup-target SSID batches to the activity listener.
 */
public class ApDetectSearch extends ThreadedTask {
    /**
     * Replaced on each successful startDetect; the job's foundSSIDs set lasts only for that run.
     */
    public SsidDetectJob job;

    public boolean startDetect(SsidListener listener) {
        synchronized (this) {
            if (!super.isRunning()) {
                job = new SsidDetectJob(listener);
                return super.startTask(job);
            }
            return false;
        }
    }


    /**
     * Performs continuous SSID discovery and emits the setup access point SSIDs.
     */
    public static class SsidDetectJob extends BlockingGate {
        public final SsidListener listener;
        /**
         * Written only on the worker thread; its value is copied into a final local before
         * posting, so each runnable sees the state at the time of its batch.
         */
        public boolean firstBatchPosted;
        /**
         * Every setup SSID seen in this run; add returns false for a repeat, so each SSID is
         * posted at most once.
         */
        public final Set<String> foundSSIDs;

        public SsidDetectJob(SsidListener listener) {
            this.foundSSIDs = new HashSet<>();
            this.listener = listener;
        }

        public void scanLoop() throws InterruptedException {
            Context appContext = MyApplication.getAppContext().getApplicationContext();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Context wifiContext = MyApplication.getAppContext().getApplicationContext();

            // Wait for wifi manager be available
            WifiManager wifiManager;

            // The outer loop polls once a second until the Wi-Fi system service is available; the
            // inner loop then runs until interrupted, and the method returns.
            while (true) {
                wifiManager = (WifiManager) wifiContext.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {
                    WifiAutoConnector wifiConnector = new WifiAutoConnector(appContext, false, 0);
                    int scanCount = 0;
                    // The SSID connected before any Wi-Fi restart, compared with the SSID seen
                    // after reconnection.
                    String originalConnectedWifi = ConnectionTypeHelper.getConnectedSsid(appContext);
                    while (!Thread.currentThread().isInterrupted()) {
                        // Wait for Wi-Fi to be enabled
                        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                            // With Wi-Fi off, the view is asked to show Wi-Fi navigation, then
                            // block is called on the gate before the state is checked again after
                            // 1 s.
                            SetupController setupController = ((ConnectCallback) listener).controller;
                            if (setupController.view != null) {
                                setupController.view.showWifiNavigation();
                            }
                            super.block();
                            Thread.sleep(1000L);
                            continue;
                        }

                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        if (scanResults != null) {
                            ArrayList<WifiNetwork> networks = new ArrayList<>();
                            for (ScanResult scanResult : scanResults) {
                                // Only SSIDs containing the fixed setup prefix count; contains is
                                // checked first, so add runs only for matching SSIDs.
                                if (scanResult.SSID.contains("Canon_ij_") && foundSSIDs.add(scanResult.SSID)) {
                                    networks.add(new WifiNetwork(scanResult.SSID));
                                }
                            }
                            if (networks.size() > 0) {
                                // Assemble WifiNetwork and post to UI thread
                                final WifiNetwork[] foundNetworks = networks.toArray(new WifiNetwork[networks.size()]);
                                // firstResult is true only for the first non-empty batch of the
                                // run.
                                final boolean firstResult = !firstBatchPosted;
                                firstBatchPosted = true;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SsidListener targetListener = listener;
                                        boolean isFirst = firstResult;
                                        WifiNetwork[] networksToShow = foundNetworks;
                                        SetupController setupController = ((ConnectCallback) targetListener).controller;
                                        if (setupController.view == null) {
                                            return;
                                        }
                                        // A first batch holding exactly one network is selected
                                        // directly and its name shown; a first batch of 2, or a
                                        // later batch even of 1, is shown as a list.
                                        if (!isFirst || networksToShow.length != 1) {
                                            ((ConnectCallback) targetListener).controller.view.showRemoteItems(networksToShow);
                                            return;
                                        }
                                        setupController.setupDevice = networksToShow[0];
                                        setupController.view.showRemoteName(setupController.setupDevice.getName());
                                    }
                                });
                            }
                            else if (foundSSIDs.size() == 0) {
                                // No setup SSID found yet
                                if (scanCount % 30 == 0) {
                                    // Every 30 scans without a setup SSID, try turning Wi-Fi off and on
                                    wifiConnector.restartWifi();

                                    // When a network was connected at the start, the loop waits
                                    // for any SSID to return, checking every 1 s with no limit
                                    // other than an interrupt, then passes the old and new SSIDs
                                    // to checkSsidChange.
                                    if (originalConnectedWifi != null) {
                                        // Wait until Wi-Fi is reconnected
                                        String reconnectedWifi;
                                        while ((reconnectedWifi = ConnectionTypeHelper.getConnectedSsid(appContext)) == null) {
                                            Thread.sleep(1000L);
                                        }
                                        ConnectionTypeHelper.checkSsidChange(originalConnectedWifi, reconnectedWifi);
                                    }
                                    // scanCount starts at 0, so the first pass with no setup SSID
                                    // restarts Wi-Fi at once; after this reset each pass adds one,
                                    // so the next restart comes after 30 more passes if nothing is
                                    // found.
                                    scanCount = 0;
                                }
                            }
                        }

                        // A new scan is requested at the end of each pass; the results read on the
                        // next pass, after the 1 s sleep, may come from this scan.
                        wifiManager.startScan();

                        ++scanCount;
                        Thread.sleep(1000L);
                    }

                    // Reached when the interrupt flag is seen between passes; returning keeps the
                    // outer loop from starting over.
                    return;
                }

                Thread.sleep(1000);
            }
        }

        @Override
        public Void call() {
            try {
                // An interrupt, whether thrown by a sleep or seen as the flag, ends scanning and
                // falls through to the count update.
                scanLoop();
            } catch (InterruptedException ignore) {
            }

            // Update SSID detection count
            SettingsStore settingsStore = SettingsStore.getInstance();
            String detectedString = settingsStore.getString("CablelessSSIDDetectNum");
            int count = 0;
            // A missing or non-numeric stored value counts as 0, so any found SSID then replaces
            // it.
            if (detectedString != null) {
                try {
                    count = Integer.parseInt(detectedString);
                } catch (NumberFormatException ex) {
                    ex.toString();
                }
            }

            // The stored count only grows: with 3 SSIDs found and 2 stored, 3 is stored; with 2
            // found and 3 stored, nothing changes.
            if (foundSSIDs.size() > count) {
                settingsStore = SettingsStore.getInstance();
                settingsStore.storeInt("CablelessSSIDDetectNum", foundSSIDs.size());
                settingsStore.initStorage();
            }

            return null;
        }

    }

    /**
     * Receives the detected setup SSIDs.
     */
    public interface SsidListener {
    }
}
