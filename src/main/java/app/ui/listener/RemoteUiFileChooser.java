/*
 * WebChromeClient that answers a web page's file chooser request by starting a GET_CONTENT picker
 * for any openable file type. The WebView's callback is kept in the activity's fileChooserCallback
 * until a result arrives for request code 1.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteUiActivity;

public class RemoteUiFileChooser extends WebChromeClient {
    public final RemoteUiActivity activity;

    public RemoteUiFileChooser(RemoteUiActivity remoteUiActivity) {
        this.activity = remoteUiActivity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
        FileChooserParams fileChooserParams) {
        // A callback left over from an earlier request is answered with null, which cancels that
        // request before the new callback replaces it.
        if (this.activity.fileChooserCallback != null) {
            this.activity.fileChooserCallback.onReceiveValue(null);
        }
        this.activity.fileChooserCallback = valueCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        try {
            // Returning true tells the WebView that the chooser is handled and the stored callback
            // will be answered.
            this.activity.startActivityForResult(intent, 1);
            return true;
        } catch (ActivityNotFoundException unused) {
            // With no picker app installed, the stored callback is cleared and false is returned,
            // which leaves the WebView to cancel the request itself.
            this.activity.fileChooserCallback = null;
            return false;
        }
    }
}
