/*
 * Opens the navigator printer's web page over HTTPS on port 443 inside the app's own
 * RemoteUiActivity instead of an external browser.
 */
package app.menu;

import android.content.Intent;
import android.net.Uri;

import app.print.image.RemoteUiLoader;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.RemoteUiNavigator;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteUiActivity;

public class WebViewOpener implements Runnable {

    public final RemoteUiNavigator navigator;
    public final String path;

    public WebViewOpener(RemoteUiNavigator navigator, String path) {
        this.navigator = navigator;
        this.path = path;
    }

    @Override
    public void run() {
        Uri uri;
        if (path != null) {
            // The host comes from navigator.printer combined with port 443 by
            // RemoteUiLoader.withPort. A non-null path follows the root slash verbatim, and a null
            // path loads index.html.
            uri = Uri.parse(String.format("https://%s/", RemoteUiLoader.withPort(this.navigator.printer.getIpAddress(), 443)) + path);
        } else {
            uri = Uri.parse(String.format("https://%s/index.html", RemoteUiLoader.withPort(this.navigator.printer.getIpAddress(), 443)));
        }
        String message = "RemoteUI URI in WebView = " + uri;

        Intent intent = new Intent(this.navigator.activity, RemoteUiActivity.class);
        // RemoteUiActivity receives the address as a string under this extra key.
        intent.putExtra("INTENT_KEY_URL_REMOTE_UI", uri.toString());
        this.navigator.activity.startActivity(intent);
    }
}
