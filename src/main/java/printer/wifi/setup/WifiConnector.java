package printer.wifi.setup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.wifi.WifiAutoConnector;
import app.print.image.ImageUtil;

/**
 * The WifiConnector class handles Wi-Fi connection behaviors. It allows a cancel request during the connection.
 */
public class WifiConnector {
    public final WifiAutoConnector wifi;

    public final int timeout;
    public final int waitTimeout;

    public volatile boolean cancelled = false;
    public boolean inProgress = false;

    /**
     * The constructor.
     *
     * @param context application context
     * @param level   mode of execution
     */
    public WifiConnector(@NonNull Context context, int level) {
        this.wifi = new WifiAutoConnector(context.getApplicationContext(), true, level);

        // Level 2 gets a 75000 ms connect timeout and every other level gets 30000 ms. waitTimeout
        // is 60000 ms for every level.
        timeout = (level == 2) ? 75000 : 30000;
        waitTimeout = 60000;
    }

    /**
     * Cancels the request and interrupts the worker thread of a running connection.
     */
    public void cancel() {
        // cancelled and inProgress are changed under the same lock as in connect(). A cancel
        // either reaches a running attempt, or it is cleared when the next connect() resets
        // cancelled.
        synchronized (this) {
            cancelled = true;

            if (inProgress && wifi.workerThread != null) {
                wifi.workerThread.interrupt();
            }
        }
    }

    /**
     * Connects to the Wi-Fi network specified by the SSID and password.
     *
     * @param ssid     Wi-Fi network SSID
     * @param password Wi-Fi network password, or empty string if none
     * @return 1 for successful connection, -1 if canceled, or -2 on failure or when a connection is already in progress.
     */
    public int connect(@NonNull String ssid, @Nullable String password) {
        synchronized (this) {
            // Only one attempt runs at a time. A second caller gets -2 at once and the flags are
            // left as they are.
            if (inProgress) {
                // A connection is in progress.
                return -2;
            }
            inProgress = true;
            cancelled = false;
        }
        int result = -2;

        // cancelled is checked again after each blocking step. A cancel during a call therefore
        // turns the result into -1, even if that call succeeded.
        ImageUtil.sleepMillis(500);

        if (!cancelled) {
            if (wifi.isConnectedTo(ssid)) {
                result = 1;
            } else {
                boolean requested = wifi.connect(ssid, password, timeout);
                if (cancelled) {
                    result = -1;
                } else if (requested) {
                    boolean connected = wifi.connectTo(ssid, waitTimeout);
                    if (cancelled) {
                        result = -1;
                    } else if (connected) {
                        result = 1;
                    }
                }
            }
        } else {
            result = -1;
        }
        synchronized (this) {
            // Clearing the flag lets the next connect() run.
            inProgress = false;
        }
        return result;
    }
}
