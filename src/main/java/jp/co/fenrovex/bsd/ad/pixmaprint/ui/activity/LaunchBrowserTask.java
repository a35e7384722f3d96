/*
 * Runnable posted to the main thread that opens the remote UI link and falls back to the
 * browser-not-found dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

public class LaunchBrowserTask implements Runnable {
    public final RemoteUiCallback callback;
    public final Intent intent;

    public LaunchBrowserTask(RemoteUiCallback remoteUiCallback, Intent intent) {
        this.callback = remoteUiCallback;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            // The call is labelled "LaunchBrowser"; when no activity can handle the VIEW intent,
            // ActivityNotFoundException leads to the message dialog instead.
            this.callback.activity.launchIntent(this.intent, "LaunchBrowser");
        } catch (ActivityNotFoundException unused) {
            AboutActivity.showBrowserNotFoundDialog(this.callback.activity);
        }
    }
}
