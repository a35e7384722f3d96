/*
 * Disconnects the service client when its inactivity delay elapses, doing nothing if the client is
 * already disconnected.
 */
package analytics.dispatch;

import analytics.hit.AnalyticsContext;

public final class InactivityTask extends DelayedTask {

    public final AnalyticsServiceClient serviceClient;

    public InactivityTask(AnalyticsServiceClient serviceClient, AnalyticsCore owner) {
        super(owner);
        this.serviceClient = serviceClient;
    }

    @Override
    public final void onTimeout() {
        AnalyticsServiceClient serviceClient = this.serviceClient;
        AnalyticsContext.checkThread();
        // With no remote service held there is nothing to unbind, so no message is logged either.
        if (!serviceClient.isConnected()) {
            return;
        }

        serviceClient.logVerboseMessage("Inactivity, disconnecting from device AnalyticsService");
        serviceClient.disconnect();
    }
}
