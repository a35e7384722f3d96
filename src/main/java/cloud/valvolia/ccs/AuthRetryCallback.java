package cloud.valvolia.ccs;

import androidx.annotation.NonNull;

import app.cms.core.DownloadEngine;
import app.printer.setup.ErrorCodeListener;

/**
 * Error handler for the authentication result.
 * <p>
 * On error code 1002 the authentication is started again after 500 ms.
 */
public class AuthRetryCallback implements DownloadEngine.AuthorizeCallback {
    public final CloudServiceClient client;
    public final CloudServiceClient.AuthCallback callback;
    /**
     * Holds the service name given to authenticate(), which is reused on retry.
     */
    public final String serviceName;

    public AuthRetryCallback(final CloudServiceClient client, final CloudServiceClient.AuthCallback callback, final String serviceName) {
        this.client = client;
        this.callback = callback;
        this.serviceName = serviceName;
    }

    @Override
    public void onCode(final int tag) {
    }

    @Override
    public void onError(@NonNull final DownloadEngine.ErrorInfo error) {
        switch (error.errorCode) {
        // On 1002 this thread waits 500 ms and then, unless cancelled, calls authenticate again.
        // That call clears cancelled and builds a new handler.
        case 1002:
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            if (client.cancelled) return;
            client.authenticate(serviceName, callback);
            break;
        default:
            // After a cancel the error is dropped. Otherwise the callback must be an
            // ErrorCodeListener.
            if (client.cancelled) return;
            ((ErrorCodeListener)callback).onError(error.errorCode);
            break;
        }
    }
}
