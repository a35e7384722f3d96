/*
 * WebViewClient that shows a non-cancelable progress dialog while a page loads. When loading
 * finishes, it dismisses that dialog and shows the dialog it was given. The progress dialog lives
 * in the activity's connectionInfo field; it is created on the first page start and reused for
 * later loads.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.printer.dialog.NonCancelableProgressDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;

public class ProgressWebViewClient extends WebViewClient {
	public final AlertDialog dialog;
	public final AboutActivity activity;

	public ProgressWebViewClient(AboutActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (this.activity.connectionInfo != null && this.activity.connectionInfo.isShowing()) {
			this.activity.connectionInfo.dismiss();
		}
		// The given dialog is shown on every finished page load, not only the first.
		this.dialog.show();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if (this.activity.connectionInfo == null) {
			this.activity.connectionInfo = new NonCancelableProgressDialog(this.activity);
		}
		this.activity.connectionInfo.setMessage(this.activity.getString(R.string.t0302_web_view_message));
		this.activity.connectionInfo.show();
	}
}
