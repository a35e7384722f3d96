package cloud.valvolia.ccs;

import androidx.annotation.NonNull;

import app.cms.core.DownloadEngine;
import app.printer.setup.EulaListener;
import wifi.pairing.session.SessionHandleAdapter;

/**
 * Error handler for the library initialisation.
 * <p>
 * Unless the client was cancelled, the error code is passed on to the listener held by the callback.
 */
public class InitErrorHandler implements DownloadEngine.CompleteCallback {
    public final CloudServiceClient client;
    public final CloudServiceClient.InitCallback callback;

    public InitErrorHandler(final CloudServiceClient client, final CloudServiceClient.InitCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    /**
     * Completion needs no action here; only errors are passed on.
     */
    @Override
    public void onCode(final int tag) {
    }

    /**
     * The callback must be a SessionHandleAdapter whose holder's listener is an EulaListener, or
     * the casts throw ClassCastException.
     */
    @Override
    public void onError(@NonNull final DownloadEngine.ErrorInfo error) {
        String message = "LibCCS: Initialize error." + error;
        // After the client is cancelled the error is dropped, so the listener hears nothing.
        if (client.cancelled) return;
        ((EulaListener) ((SessionHandleAdapter) callback).holder.callback).onError(error.errorCode);
    }
}
