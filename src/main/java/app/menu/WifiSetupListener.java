/*
 * Singleton scan listener that holds Wi-Fi under the "setup_via_wifi" tag while a setup scan is
 * active. The acquire and release calls must use the same tag to pair up.
 */
package app.menu;

import androidx.annotation.WorkerThread;

import app.network.wifi.ScanListener;
import app.printer.network.NetworkBinder;

public class WifiSetupListener implements ScanListener {
    public static final WifiSetupListener INSTANCE = new WifiSetupListener();

    @Override
    @WorkerThread
    public void onScanComplete(int state) {
        // Only state 1 acquires Wi-Fi. The acquire can block and be interrupted, so this runs on a
        // worker thread, and the interrupt flag is restored for callers further up.
        if (state == 1) {
            try {
                NetworkBinder.acquireWifi("setup_via_wifi");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();

            }
        }
    }

    @Override
    @WorkerThread
    public void onScanProgress(int state) {
        // Only state 1 releases the Wi-Fi held under the same tag.
        if (state == 1) {
            NetworkBinder.releaseWifi("setup_via_wifi");
        }
    }
}
