package app.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.device.network.ConnectionTypeHelper;
import app.print.image.ImageUtil;

/**
 * Joins the phone to a Wi-Fi network (a printer's access point during setup) and back to the
 * network it was on before; also scans for networks. scanResults is filled when a scan started by
 * scanNetworks finishes; workerThread is the thread waiting on this connector, interrupted by a cancel.
 */
public class WifiAutoConnector {
    public final Context context;
    public final WifiManager wifiManager;
    /** Set by the printer setup's connector. */
    public final boolean restoreOnConnect;
    /** Priority given to a network this connector adds. */
    public final int priority;
    public final int originalNetworkId;
    public volatile List<ScanResult> scanResults;
    public Thread workerThread;
    public int addedNetworkId = -1;
    private final BroadcastReceiver scanReceiver;

    public WifiAutoConnector(@NonNull Context context, boolean restoreOnConnect, int priority) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.restoreOnConnect = restoreOnConnect;
        this.priority = priority;
        WifiInfo info = getConnectionInfo();
        this.originalNetworkId = info != null ? info.getNetworkId() : -1;
        this.scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    scanResults = wifiManager.getScanResults();
                } catch (SecurityException e) {
                    scanResults = null;
                }
            }
        };
    }

    @Nullable
    public WifiInfo getConnectionInfo() {
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    public boolean isConnectedTo(@Nullable String ssid) {
        return ConnectionTypeHelper.isSameSsid(ssid, ImageUtil.getCurrentSsid(context));
    }

    /**
     * Asks the phone to join the network (WPA2 with a password, open without); false when the
     * request is refused or does not complete within timeoutMillis.
     */
    public boolean connect(@NonNull String ssid, @Nullable String password, int timeoutMillis) {
        if (wifiManager == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            long end = SystemClock.elapsedRealtime() + Math.max(timeoutMillis, 0);
            while (!wifiManager.isWifiEnabled() && SystemClock.elapsedRealtime() < end) {
                ImageUtil.sleepMillis(100);
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        config.priority = priority;
        int id = wifiManager.addNetwork(config);
        if (id < 0) {
            return false;
        }
        addedNetworkId = id;
        return wifiManager.enableNetwork(id, true);
    }

    /** Waits up to timeoutMillis until the phone is on the network; false on timeout or interrupt. */
    public boolean connectTo(@NonNull String ssid, int timeoutMillis) {
        long end = SystemClock.elapsedRealtime() + timeoutMillis;
        while (!isConnectedTo(ssid) || ImageUtil.getWifiIpAddress(context) == null) {
            if (SystemClock.elapsedRealtime() >= end || Thread.currentThread().isInterrupted()) {
                return false;
            }
            ImageUtil.sleepMillis(200);
        }
        return true;
    }

    /**
     * Scans and returns the networks found (waiting up to 10 s for the scan), or the last results
     * when cachedOnly; null when none came.
     */
    @Nullable
    public List<ScanResult> scanNetworks(boolean cachedOnly) {
        if (wifiManager == null) {
            return null;
        }
        if (cachedOnly) {
            return wifiManager.getScanResults();
        }
        scanResults = null;
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        try {
            wifiManager.startScan();
            for (int i = 0; i < 20 && scanResults == null && !Thread.currentThread().isInterrupted(); i++) {
                ImageUtil.sleepMillis(500);
            }
        } finally {
            context.unregisterReceiver(scanReceiver);
        }
        return scanResults;
    }

    /** Turns Wi-Fi off and on again, so the phone rejoins its preferred network. */
    public void restartWifi() {
        if (wifiManager == null) {
            return;
        }
        wifiManager.setWifiEnabled(false);
        for (int i = 0; i < 50 && wifiManager.isWifiEnabled(); i++) {
            ImageUtil.sleepMillis(100);
        }
        wifiManager.setWifiEnabled(true);
    }

    /** Leaves the network this connector joined and goes back to the one the phone was on. */
    public void restoreWifi() {
        if (wifiManager == null) {
            return;
        }
        if (addedNetworkId >= 0) {
            wifiManager.removeNetwork(addedNetworkId);
            addedNetworkId = -1;
        }
        if (originalNetworkId >= 0) {
            wifiManager.enableNetwork(originalNetworkId, true);
        } else {
            wifiManager.reconnect();
        }
    }
}
