package analytics.dispatch;

import android.os.RemoteException;

import app.feature.connection.ConnectionManager;
import app.support.util.AppHelper;
import analytics.hit.AnalyticsContext;

import java.util.Collections;
import java.util.List;

/**
 * Every call except the constructor must run on the analytics dispatcher thread, which checkThread
 * enforces.
 */
public final class AnalyticsServiceClient extends InitializableLogger {

    public final Stopwatch stopwatch;
    public final AnalyticsServiceConnection connection;
    public final DelayedTask inactivityTask;

    public AnalyticsBinder remoteService;

    public AnalyticsServiceClient(AnalyticsCore core) {
        super(core);
        this.stopwatch = new Stopwatch(core.clock);
        this.connection = new AnalyticsServiceConnection(this);
        this.inactivityTask = new InactivityTask(this, core);
    }

    @Override
    public final void onInitialize() {

    }

    /**
     * Disconnects from analytics service.
     */
    public final void disconnect() {
        AnalyticsContext.checkThread();
        ensureInitialized();

        // Unbinding a service that is not bound throws; that case is ignored, so disconnect can be
        // called repeatedly.
        try {
            ConnectionManager.getInstance();
            service.context.unbindService(connection);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
            // The service may not be bound.
        }

        // "Service disconnected" is logged only when a remote service was actually held.
        if (remoteService != null) {
            remoteService = null;
            ServiceStore store = getServiceStore();
            store.ensureInitialized();
            AnalyticsContext.checkThread();
            LocalDispatcher dispatcher = store.localDispatcher;
            AnalyticsContext.checkThread();
            dispatcher.ensureInitialized();
            dispatcher.logVerboseMessage("Service disconnected");
        }
    }

    /**
     * Indicates whether device analytics service is connected.
     * <p>
     * This method can only be invoked from analytics dispatcher thread
     *
     * @return <code>true</code> if service connected, <code>false</code> otherwise.
     */
    public final boolean isConnected() {
        AnalyticsContext.checkThread();
        ensureInitialized();
        return remoteService != null;
    }

    /**
     * Sends a hit to device analytics service.
     * <p>
     * Can only be invoked from analytics dispatcher thread.
     *
     * @throws NullPointerException if hit is null.
     */
    public final boolean sendHit(PendingHit hit) {
        AppHelper.requireNonNull(hit);
        AnalyticsContext.checkThread();
        ensureInitialized();

        // With no service bound, nothing is sent, and the caller gets false to fall back or retry.
        if (remoteService == null) {
            return false;
        }

        // Sampled hits go to the collect path, the others to the batch path.
        String path = hit.isSampled ? AnalyticsSettings.getCollectPath() : AnalyticsSettings.getBatchPath();
        List<String> headers = Collections.emptyList();

        try {
            remoteService.dispatch(hit.payload, hit.timestamp, path, headers);
            // Only a successful dispatch restarts the inactivity countdown; a RemoteException
            // leaves the timer as it was.
            resetInactivityTimer();
            return true;
        } catch (RemoteException e) {
            logVerboseMessage("Failed to send hits to AnalyticsService");
        }

        return false;
    }

    /**
     * Rescheduling replaces any pending inactivity timeout, so the disconnect happens only after a
     * full quiet period.
     */
    public final void resetInactivityTimer() {
        // Start counting for inactivity.
        stopwatch.start();
        inactivityTask.schedule(AnalyticsConstants.inactivityDelay.value);
    }
}
