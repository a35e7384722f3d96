/*
 * Disconnects a pairing job's HTTPS connection from a separate background-priority thread, so the
 * cancelling thread doesn't wait on it.
 */
package app.printer.wifipairing;

import android.os.Process;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionAbortThread extends Thread {
    public final WifiPairingTask.WifiPairingJob job;

    public ConnectionAbortThread(WifiPairingTask.WifiPairingJob job) {
        this.job = job;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The connection is read once; it is null before the client opens one, and then nothing is
        // done.
        HttpsURLConnection connection = this.job.httpClient.connection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
