package cloud.valvolia.ccs;

import androidx.annotation.NonNull;

import app.cms.core.DownloadEngine;
import app.printer.setup.CompleteRunnable;
import app.printer.setup.PrinterSetupPresenter;
import app.printer.setup.SearchListener;
import app.printer.setup.StartRunnable;

/**
 * Error handler for sign out result.
 * <p>
 * On error code 1002 the sign out is sent again after 500 ms.
 */
public class SignOutHandler implements DownloadEngine.LogoutCallback {
    public final CloudServiceClient client;
    public final CloudServiceClient.SignOutCallback callback;
    public final String token;

    public SignOutHandler(final CloudServiceClient client, final CloudServiceClient.SignOutCallback callback, final String token) {
        this.client = client;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void onCode(final int logLevel) {
    }

    @Override
    public void onError(@NonNull final DownloadEngine.ErrorInfo error) {
        String message = "LibCCS: Sign out failed: " + error;
        // On 1002 this waits 500 ms and, unless cancelled, registers a new handler under the same
        // token.
        switch (error.errorCode) {
        case 1002:
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            // No retry once the client is cancelled.
            if (client.cancelled) return;
            client.cancelled = false;
            CloudServiceClient.ccsLibrary.logout(token, new SignOutHandler(client, callback, token));
            break;
        default:
            // Errors are dropped once the client is cancelled. The callback must be a
            // SearchListener.
            if (client.cancelled) return;
            SearchListener listener = (SearchListener)callback;
            int code = error.errorCode;
            // 1003 is ignored
            if (code != 1003) {
                PrinterSetupPresenter presenter = listener.presenter;
                // Codes 1004 and 1099 post a CompleteRunnable; all other codes except 1003 post a
                // StartRunnable.
                if (code != 1004 && code != 1099) {
                    // Without a view nothing is posted.
                    if (presenter.view == null) return;
                    presenter.handler.post(new StartRunnable(listener));
                    return;
                }
                if (presenter.view == null) return;
                presenter.handler.post(new CompleteRunnable(listener));
                return;
            }
            break;
        }
    }
}
