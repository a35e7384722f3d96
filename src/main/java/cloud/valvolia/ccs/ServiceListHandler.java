/*
 * Handles failures of a service list request. On error 1002 it waits 500 ms and, unless the client
 * was cancelled, fetches the list again with a new handler; other errors go to the listener behind
 * the callback unless cancelled.
 */
package cloud.valvolia.ccs;

import androidx.annotation.NonNull;

import app.cms.core.DownloadEngine;
import app.printer.setup.EulaListener;
import wifi.pairing.session.SessionListenerAdapter;

/**
 * Error handler for service list result.
 * <p>
 * On error code 1002 the request is sent again after 500 ms.
 */
public class ServiceListHandler implements DownloadEngine.GetServiceListCallback {
    public final CloudServiceClient client;
    public final CloudServiceClient.ServiceListCallback callback;

    public ServiceListHandler(final CloudServiceClient client, final CloudServiceClient.ServiceListCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onCode(final int tag) {
    }

    @Override
    public void onError(@NonNull final DownloadEngine.ErrorInfo error) {
        String message = "LibCCS: Get service list failed :" + error;
        switch (error.errorCode) {
        case 1002:
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            // No retry once the client is cancelled.
            if (client.cancelled) return;
            client.cancelled = false;
            // Attempts are not counted, so repeated 1002 errors keep repeating the request until
            // cancel is called.
            CloudServiceClient.ccsLibrary.fetchServiceList(new ServiceListHandler(client, callback));
            break;
        default:
            // The callback must be a SessionListenerAdapter whose wrapped holder callback is an
            // EulaListener, or the casts throw.
            if (client.cancelled) return;
            ((EulaListener)((SessionListenerAdapter)callback).wrapped.holder.callback).onError(error.errorCode);
            break;
        }
    }
}
