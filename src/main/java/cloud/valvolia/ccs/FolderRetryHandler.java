package cloud.valvolia.ccs;

import androidx.annotation.NonNull;

import app.cms.core.DownloadEngine;
import app.printer.setup.ConnectionListener;
import app.printer.setup.PrinterSetupPresenter;
import app.printer.setup.ResetRunnable;

/**
 * Error handler for folder processing.
 * <p>
 * On error code 1002 the request is sent again after 500 ms.
 */
public class FolderRetryHandler implements DownloadEngine.GetUserIdCallback {
    public final CloudServiceClient client;
    public final CloudServiceClient.FolderCallback callback;
    public final String token;

    public FolderRetryHandler(final CloudServiceClient client, final CloudServiceClient.FolderCallback callback, final String token) {
        this.client = client;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void onCode(final int status) {
    }

    @Override
    public void onError(@NonNull final DownloadEngine.ErrorInfo error) {
        switch (error.errorCode) {
        case 1002:
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            // No retry once the client is cancelled.
            if (client.cancelled) return;
            // Cleared before the retry, so the new attempt reports its errors.
            client.cancelled = false;
            // Each retry registers a fresh handler under the same token.
            CloudServiceClient.ccsLibrary.getUserId(token, new FolderRetryHandler(client, callback, token));
            break;
        default:
            // Errors are dropped once the client is cancelled. The callback must be a
            // ConnectionListener.
            if (client.cancelled) return;
            ConnectionListener listener = (ConnectionListener)callback;
            PrinterSetupPresenter presenter = listener.presenter;
            // Without a view nothing is posted.
            if (presenter.view == null) return;
            // Posting runs the reset on the presenter's handler thread, not on the thread that
            // reported the error.
            presenter.handler.post(new ResetRunnable(listener));
            break;
        }
    }
}
