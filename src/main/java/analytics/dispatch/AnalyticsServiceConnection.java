/*
 * Tracks the binding to the device analytics service. A connect with a binder installs an
 * AnalyticsBinder on the client and restarts its inactivity timer, and a disconnect clears the
 * binder so the client sees no service.
 */
package analytics.dispatch;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the device analytics service; hands the binder to the client.
 */
public final class AnalyticsServiceConnection implements ServiceConnection {
    public final AnalyticsServiceClient client;

    public AnalyticsServiceConnection(AnalyticsServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A null binder is logged and leaves remoteService as it was.
        if (binder == null) {
            client.logErrorMessage("Service connected with null binder");
            return;
        }
        client.remoteService = new AnalyticsBinder(binder);
        client.resetInactivityTimer();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.remoteService = null;
    }
}
