/*
 * Hosts a device's Remote UI web page in an embedded WebView, gated by a one-time agreement to
 * accept a self-signed certificate. onCreate reads the target URL from the launching Intent and
 * derives the http and https prefixes that mark in-app URLs. If the agreement is already stored,
 * it loads the page under a progress dialog; otherwise it shows the confirmation dialog, whose
 * accept button records the agreement and starts the load. The WebViewClient hands foreign URLs
 * and downloads to an external browser, accepts TLS errors only for the Remote UI host, and swaps
 * the loading view for the page when loading finishes. Every dialog is shown under the shared tag
 * "dialog", so each new one replaces the previous one.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.notice.AnalyticsTracker;
import app.notice.SelfSignedCertificatePrefs;
import app.notice.SettingsStore;
import app.print.image.ItemFlags;
import app.print.image.RemoteUiLoader;
import app.ui.listener.RemoteUiFileChooser;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;

import app.util.EventLogger;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

/**
 * Lint suppression covers the setJavaScriptEnabled(true) call in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class RemoteUiActivity extends ToolbarActivity {

    public WebView webView;
    public View loadingView;
    /**
     * Set once in onCreate from the Intent extra; isRemoteUiHost and the accept button of the
     * confirmation dialog both read it.
     */
    public String remoteUiUrl;
    /**
     * Includes the authority (host plus any port) and a trailing slash, so only URLs on the same
     * authority match in openUrlExternally.
     */
    public String httpPrefix;
    public String httpsPrefix;
    /**
     * Pending WebView file-chooser result; onActivityResult delivers to it once and then clears
     * it.
     */
    public ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Holds the self-signed certificate agreement that onCreate and onReceivedSslError consult.
     */
    public SelfSignedCertificatePrefs sslPreferences;

    /**
     * Shown by the WebViewClient on a main-frame load error; its only button closes the whole
     * activity.
     */
    public static class NetworkErrorDialog extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.RPP_MSG_1_401)
                    .setPositiveButton(R.string.cm_1_340, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getActivity() returns null once the fragment is detached, so the
                            // finish call is skipped then.
                            if (getActivity() != null) {
                                ((Activity) getActivity()).finish();
                            }
                        }
                    }).create();
        }
    }

    /**
     * Shown when no app can handle the ACTION_VIEW intent for an external URL; its button also
     * closes the activity.
     */
    public static class BrowserNotFoundDialog extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.aboutReselect_mainMessage2)
                    .setPositiveButton(R.string.cm_1_340, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                ((Activity) getActivity()).finish();
                            }
                        }
                    }).create();
        }
    }

    /**
     * First-run gate: agreeing stores the choice and starts loading, declining closes the
     * activity, and the link text swaps in the explanation dialog.
     */
    public static class SelfSignedCertificateConfirmationDialog extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View messageContainerView = LayoutInflater.from(getActivity()).inflate(R.layout.self_signed_certificate_confirmation, null);
            TextView textView = messageContainerView.findViewById(R.id.links);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("ShowSelfSignedCertificateRisk", 1);
                    if (getActivity() != null) {
                        showAboutSelfSignedCertificateDialog((RemoteUiActivity) getActivity());
                    }
                }
            });

            builder.setTitle(R.string.accessRemoteUIDialog_title1).setPositiveButton(R.string.cm_1_319,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog,int id){
                            // The accept path stores 2 under this key and the decline path stores
                            // 1.
                            SettingsStore settingsStore = SettingsStore.getInstance();
                            settingsStore.storeInt("SelfSignedCertificateConfirmationStatus", 2);
                            settingsStore.initStorage();
                            if (getActivity() != null) {
                                RemoteUiActivity remoteUiActivity = (RemoteUiActivity) getActivity();
                                // Setting the agreement here is what lets onReceivedSslError
                                // proceed once the load below hits the certificate error.
                                remoteUiActivity.sslPreferences.setSelfSignedCertificateAgreement(true);
                                // Replaces this confirmation dialog with the progress dialog
                                // before the load starts, keeping one dialog under the "dialog"
                                // tag.
                                remoteUiActivity.dismissCurrentDialog();
                                DialogFragment fragment = new RemoteUiActivity.CommunicationDialog();
                                try {
                                    fragment.show(((FragmentActivity) remoteUiActivity).getSupportFragmentManager(), "dialog");
                                } catch (IllegalStateException ignored) {
                                }
                                remoteUiActivity.webView.loadUrl(remoteUiActivity.remoteUiUrl);
                            }
                        }
                    }
            ).setNegativeButton(R.string.cm_1_320,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog,int id){
                            SettingsStore settingsStore = SettingsStore.getInstance();
                            settingsStore.storeInt("SelfSignedCertificateConfirmationStatus", 1);
                            settingsStore.initStorage();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
            ).setView(messageContainerView);

            return builder.create();
        }
    }

    /**
     * Explains the certificate risk; its link opens the Remote UI in an external browser and its
     * button returns to the confirmation dialog.
     */
    public static class AboutSelfSignedCertificateDialog extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View messageContainerView = LayoutInflater.from(getActivity()).inflate(R.layout.about_self_signed_certificate, null);
            TextView textView = messageContainerView.findViewById(R.id.browser_url);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        openRemoteUiInBrowser((RemoteUiActivity) getActivity());
                    }
                }
            });

            builder.setTitle(R.string.accessRemoteUIDialog_title2).setPositiveButton(R.string.cm_1_340,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog,int id){
                            if (getActivity() != null) {
                                showSelfSignedCertificateDialog((RemoteUiActivity) getActivity());
                            }
                        }
                    }
            ).setView(messageContainerView);

            return builder.create();
        }
    }

    /**
     * Progress dialog shown while the page loads; onPageFinished removes it through
     * dismissLoadingDialog when no error occurred.
     */
    public static class CommunicationDialog extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage(getString(R.string.cm_1_146));
            loadingDialog.setIndeterminate(false);
            // The negative button abandons the load by finishing the activity, not just by closing
            // the dialog.
            loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ((Activity) getActivity()).getString(R.string.cm_1_155), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog,int id){
                            ((Activity) getActivity()).finish();
                        }
                    }
            );
            return loadingDialog;
        }
    }

    /**
     * Drives the visible state during a load: onPageStarted hides the WebView behind the loading
     * view, and onPageFinished reverses that only when hasError is false.
     */
    public final WebViewClient webViewClient = new WebViewClient() {
        // set on a load error; onPageFinished then keeps the page hidden
        private boolean hasError;

        // Older callback form, which reports only main-page failures, so each call counts as an
        // error.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasError = true;
            showNetworkErrorDialog(RemoteUiActivity.this);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The request-based form also reports failed subresources such as images; only a
            // main-frame failure marks the page as failed.
            if (request.isForMainFrame()) {
                hasError = true;
                showNetworkErrorDialog(RemoteUiActivity.this);
            }
        }

        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
            // Both conditions are needed: with the agreement but a different host, the load is
            // cancelled. Only the host is compared, so any port or scheme on that host passes.
            if (sslPreferences.isSelfSignedCertificateAgreement() && isRemoteUiHost(error.getUrl())) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest urlRequest) {
            // Both overloads defer to openUrlExternally; returning false lets the WebView load the
            // URL itself, and true means it was handled outside.
            String url = String.valueOf(urlRequest.getUrl());

            return openUrlExternally(RemoteUiActivity.this, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openUrlExternally(RemoteUiActivity.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // On error the loading view stays up behind the network-error dialog and the page
            // stays invisible.
            if (hasError) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                // Removes whatever dialog holds the "dialog" tag, normally the progress dialog.
                dismissLoadingDialog(RemoteUiActivity.this);
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Gives the page focus so keyboard and D-pad input reach the form fields.
                webView.requestFocus(View.FOCUS_DOWN);
            }
        }
    };

    /**
     * Null URLs give false rather than a match. A null host from remoteUiUrl also gives false, so
     * a URL without a host never counts as the Remote UI.
     */
    private boolean isRemoteUiHost(String url) {
        if (url == null || remoteUiUrl == null) {
            return false;
        }
        String host = Uri.parse(remoteUiUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * These show helpers all dismiss the current tagged dialog first and ignore the
     * IllegalStateException that show throws after the activity's state is saved.
     */
    public static void showSelfSignedCertificateDialog(RemoteUiActivity activity) {
        activity.dismissCurrentDialog();
        DialogFragment fragment = new SelfSignedCertificateConfirmationDialog();
        try {
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ignored) {
        }
    }

    public static void showAboutSelfSignedCertificateDialog(RemoteUiActivity activity) {
        activity.dismissCurrentDialog();
        DialogFragment fragment = new AboutSelfSignedCertificateDialog();
        try {
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ignored) {
        }
    }

    public static void showNetworkErrorDialog(RemoteUiActivity activity) {
        activity.dismissCurrentDialog();
        DialogFragment fragment = new NetworkErrorDialog();
        try {
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ignored) {
        }
    }

    public static void dismissLoadingDialog(RemoteUiActivity activity) {
        activity.dismissCurrentDialog();
    }

    /**
     * Looks up the single dialog under the shared tag; dismissAllowingStateLoss avoids the
     * exception a plain dismiss raises after the state is saved.
     */
    public final void dismissCurrentDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev instanceof DialogFragment) {
            DialogFragment df = (DialogFragment) prev;
            //dismiss fragment
            df.dismissAllowingStateLoss();
        }
    }

    // URLs outside the printer's Remote UI and file downloads go to an external browser
    public static boolean openUrlExternally(RemoteUiActivity activity, String url) {
        if (activity != null) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();

            if ((url.startsWith(activity.httpPrefix) || url.startsWith(activity.httpsPrefix)) &&
                    !path.endsWith(".bin") &&
                    !path.endsWith(".der") &&
                    !path.endsWith("temp.html")) {
                return false;
            } else {
                // Returns true even when no browser exists, so the WebView never loads the URL
                // itself; the user sees BrowserNotFoundDialog instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
                } catch (ActivityNotFoundException e) {
                    activity.dismissCurrentDialog();
                    DialogFragment fragment = new BrowserNotFoundDialog();
                    try {
                        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
                    } catch (IllegalStateException ignored) {
                    }
                }

                return true;
            }
        } else {
            // throw null raises a NullPointerException, so a null activity fails at once instead
            // of returning a result.
            throw null;
        }
    }

    /**
     * Builds a plain-http URL from the current printer's IP address and the fragment from
     * getRemoteUiUrlParts(7), then opens it in an external browser, with the same missing-browser
     * handling as openUrlExternally.
     */
    public static void openRemoteUiInBrowser(RemoteUiActivity activity) {
	    if (activity != null) {
            PrinterManager printerManager = new PrinterManager(activity);
            PrinterDevice printerDevice = (PrinterDevice) printerManager.getCurrentPrinter();
            String urlParts = printerDevice.getRemoteUiUrlParts(7);
            // The format string supplies the scheme and the slash; urlParts is appended directly
            // after that slash.
            String urlRemoteUi = String.format("http://%s/", RemoteUiLoader.withPort(printerDevice.getIpAddress(), 80));
            urlRemoteUi += urlParts;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRemoteUi));
            try {
                activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
            } catch (ActivityNotFoundException e) {
                activity.dismissCurrentDialog();
                DialogFragment fragment = new BrowserNotFoundDialog();
                try {
                    fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
                } catch (IllegalStateException ignored) {
                }
            }
        } else {
	        throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_util);
        sslPreferences = new SelfSignedCertificatePrefs(MyApplication.getAppContext());

        // Back Button Click Event
        ImageView imageView = findViewById(R.id.back_button);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Get WebView URL, HTTP and HTTPS prefix
        Intent intent = getIntent();
        // The URL must come from the Intent; Uri.parse on the line below needs it to be non-null.
        remoteUiUrl = intent.getStringExtra("INTENT_KEY_URL_REMOTE_UI");
        String authority = Uri.parse(remoteUiUrl).getAuthority();
        // These prefixes define which URLs openUrlExternally keeps inside the WebView.
        httpPrefix = String.format("http://%s/", authority);
        httpsPrefix = String.format("https://%s/", authority);

        // Init view
        loadingView = findViewById(R.id.inc_loading);
        webView = findViewById(R.id.remote_ui);

        // JavaScript and DOM storage are enabled because the Remote UI page runs as a scripted web
        // app inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        // The chrome client receives this activity, which gives the file chooser access to
        // fileChooserCallback and the result path in onActivityResult.
        webView.setWebChromeClient(new RemoteUiFileChooser(this));

        // With a stored agreement the confirmation step is skipped and the load starts at once
        // under the progress dialog.
        if (sslPreferences.isSelfSignedCertificateAgreement()) {
            dismissCurrentDialog();
            DialogFragment fragment = new CommunicationDialog();
            try {
                fragment.show(this.getSupportFragmentManager(), "dialog");
            } catch (IllegalStateException ignored) {
            }
            webView.loadUrl(remoteUiUrl);
        } else {
            // Without the agreement nothing is loaded here; the page loads only after the user
            // accepts in SelfSignedCertificateConfirmationDialog.
            SettingsStore settingsStore = SettingsStore.getInstance();
            settingsStore.putInt("ShowSelfSignedCertificateConfirmation", 1);
            settingsStore.initStorage();
            dismissCurrentDialog();
            DialogFragment fragment = new SelfSignedCertificateConfirmationDialog();
            try {
                fragment.show(this.getSupportFragmentManager(), "dialog");
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Only request code 1 with a pending callback is handled; any other result goes to the
        // superclass unchanged.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        if (fileChooserCallback == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        // A cancelled or empty result passes null, which tells the WebView that the file chooser
        // was cancelled.
        if (resultCode == RESULT_OK && intent != null) {
            fileChooserCallback.onReceiveValue(new Uri[]{intent.getData()});
        } else {
            fileChooserCallback.onReceiveValue(null);
        }

        // Clearing the callback means a second result cannot reach it, and a later request can set
        // a new one.
        fileChooserCallback = null;
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's own history first and leaves the activity only when no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the activity comes to the foreground, not just when it
        // is created.
        AnalyticsTracker.trackScreen("RemoteUiWebView");
    }
}
