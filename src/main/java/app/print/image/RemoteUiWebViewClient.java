/*
 * Tracks the remote UI page load for the loader. Error callbacks set errorOccurred, and when the
 * page finishes, that flag decides whether the web container and WebView become visible or the
 * remote UI is hidden. SSL errors pass only when the host reports the self-signed certificate
 * agreement, and links stay inside the WebView.
 */
package app.print.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public class RemoteUiWebViewClient extends WebViewClient {

    public boolean errorOccurred;
    public final RemoteUiLoader owner;

    public RemoteUiWebViewClient(RemoteUiLoader owner)  {
        this.owner = owner;
    }

    /**
     * Both outcomes are posted through the loader's main-thread handler, so the view changes run
     * on the UI thread.
     */
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.errorOccurred) {
            RemoteUiLoader.mainHandler.post(new Runnable() {
                public void run() {
                    ((PrinterFunctionMenuActivity.RemoteUiCallback) owner.menuCallback).hideRemoteUi();
                }
            });
        }  else {
            RemoteUiLoader.mainHandler.post(new Runnable() {
                public void run() {
                    ((PrinterFunctionMenuActivity.RemoteUiCallback) owner.menuCallback).activity.mWebContainer.setVisibility(View.VISIBLE);
                    owner.webView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Older callback: any failure sets the flag, whichever resource failed.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.errorOccurred = true;
    }

    // Printers use self-signed certificates; they are only accepted once the user agreed to them
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslerror) {
        if (this.owner.host.isSelfSignedCertificateAgreement()) {
            handler.proceed();
        } else {
            this.errorOccurred = true;
            handler.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            this.errorOccurred = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Returning false lets the WebView load every navigation itself instead of handing it to
        // another app.
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }
}
