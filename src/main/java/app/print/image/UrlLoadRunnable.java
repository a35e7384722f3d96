/*
 * Loads the pending URL into the loader's WebView; it is posted to the main thread after a
 * successful status check.
 */
package app.print.image;

public class UrlLoadRunnable implements Runnable {
    public final PendingUrl callback;

    public UrlLoadRunnable(PendingUrl callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.owner.webView.loadUrl(this.callback.url);
    }
}
