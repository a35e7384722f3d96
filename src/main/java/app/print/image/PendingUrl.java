/*
 * Carries a loader and the URL to open from the status check to the runnables posted afterwards.
 */
package app.print.image;

public class PendingUrl implements RemoteUiLoader.UrlCallback {
    public final String url;
    public final RemoteUiLoader owner;

    public PendingUrl(RemoteUiLoader owner, String url) {
        this.owner = owner;
        this.url = url;
    }
}
