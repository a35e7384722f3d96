/*
 * Posted to the main thread when the printer status check fails; it hides the remote UI through
 * the loader's menu callback.
 */
package app.print.image;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public class MenuShowRunnable implements Runnable {
    public final PendingUrl callback;

    public MenuShowRunnable(PendingUrl callback) {
        this.callback = callback;
    }

    public void run() {
        ((PrinterFunctionMenuActivity.RemoteUiCallback) this.callback.owner.menuCallback).hideRemoteUi();
    }
}
