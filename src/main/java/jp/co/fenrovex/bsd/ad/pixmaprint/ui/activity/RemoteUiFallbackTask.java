/*
 * Runnable posted to the main thread that reports a failed remote UI connection for the callback's
 * stored device.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

public class RemoteUiFallbackTask implements Runnable {
    public final RemoteUiCallback callback;

    public RemoteUiFallbackTask(RemoteUiCallback remoteUiCallback) {
        this.callback = remoteUiCallback;
    }

    @Override
    public void run() {
        this.callback.activity.showConnectionError(this.callback.device);
    }
}
