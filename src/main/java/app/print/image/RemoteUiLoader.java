/*
 * onStatusResult hides the page, then, for a printer that supports it, records an HTTPS result
 * value and starts a background thread that calls loadRemoteUi. loadRemoteUi builds the URL and
 * runs IpStatusCheckTask with a PendingUrl. The task's outcome posts either UrlLoadRunnable to
 * load the page or MenuShowRunnable to hide the remote UI. RemoteUiWebViewClient shares the
 * WebView, host and menu callback, and shows the page or hides it again when loading ends.
 */
package app.print.image;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.notice.SelfSignedCertificatePrefs;
import app.device.printer.PrinterDevice;
import app.printer.core.StatusFetcher;
import app.printer.network.NetworkBinder;
import app.notice.SettingsStore;
import printer.device.DeviceInfo;
import app.util.EventLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

// Shows a printer's remote UI page in a WebView once the printer answers a status request.
@SuppressLint("SetJavaScriptEnabled")
public final class RemoteUiLoader {
    /**
     * Moves the posted view changes from the background thread and the async task onto the main
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebView webView;
    public SelfSignedCertificatePrefs host;
    /**
     * Cast to PrinterFunctionMenuActivity.RemoteUiCallback wherever it is used, so it must be of
     * that type.
     */
    public MenuCallback menuCallback;

    /**
     * Sets up the WebView with JavaScript, a zoomed-out wide viewport and no scroll bars, and
     * attaches the client that tracks load errors.
     */
    public RemoteUiLoader(WebView webView, SelfSignedCertificatePrefs hostActivity, MenuCallback menuCallback) {
        this.webView = webView;
        this.host = hostActivity;
        this.menuCallback = menuCallback;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new RemoteUiWebViewClient(this));
    }


    /**
     * Builds the page URL from the printer's address and the path parts it reports, then checks
     * the printer before loading. From Android P on, the page uses HTTPS on port 443; earlier
     * versions use HTTP on port 80. A null path ends the call without loading or hiding anything.
     */
    public static void loadRemoteUi(RemoteUiLoader loader, PrinterDevice printer) {
        String urlParts = printer.getRemoteUiUrlParts(8);
        if (urlParts == null) {
            return;
        }
        String destination;
        String ipAddress = printer.getIpAddress();
        // The settings "printer.port.443" / "printer.port.80" point the page at another port
        // (tests, the start harness).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            destination = EventLogger.formatUrl("https://%s/", new Object[] { withPort(ipAddress, 443) }, new StringBuilder(), urlParts);
        } else {
            destination = EventLogger.formatUrl("http://%s/", new Object[] { withPort(ipAddress, 80) }, new StringBuilder(), urlParts);
        }
        (new IpStatusCheckTask(printer, new PendingUrl(loader, destination))).execute(new Void[0]);
    }

    /** The address with the port of the setting "printer.port.<port>" when it gives another one. */
    public static String withPort(String ipAddress, int port) {
        // Integer.getInteger reads a system property and falls back to port when it is unset or
        // not a number. For example, printer.port.443 set to 8443 gives ipAddress + ":8443", while
        // an unset setting keeps the bare address.
        int setting = Integer.getInteger("printer.port." + port, port);
        return setting == port ? ipAddress : ipAddress + ":" + setting;
    }

    /**
     * The page is hidden first and becomes visible again only when a later load finishes without
     * error. Results that are not a PrinterDevice, and printers without web view support, stop
     * here with the page hidden.
     */
    public void onStatusResult(DeviceInfo printInfo) {
        this.webView.setVisibility(View.GONE);
        mainHandler.post(new Runnable() {
            public void run() {
                ((PrinterFunctionMenuActivity.RemoteUiCallback)RemoteUiLoader.this.menuCallback).hideRemoteUi();
            }
        });

        if (!(printInfo instanceof PrinterDevice)) {
            return;
        }

        final PrinterDevice printer = (PrinterDevice)printInfo;
        if (!printer.getShowableWebviewSupport()) {
            return;
        }

        // From Android P on, loading depends on the user's self-signed certificate agreement.
        // Without it, 1 is stored and nothing loads; with it, 2 is stored and loading goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !this.host.isSelfSignedCertificateAgreement()) {
            SettingsStore settings = SettingsStore.getInstance();
            settings.storeInt("InkStatusShowedViaHttpsResult", 1);
            settings.initStorage();
            return;
        }  else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SettingsStore settings = SettingsStore.getInstance();
                settings.storeInt("InkStatusShowedViaHttpsResult", 2);
                settings.initStorage();
            }
            new Thread(new Runnable() {
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // A printer of type CONNECTION_TYPE_WFD loads directly. Other printers hold
                    // the named Wi-Fi binding only while loadRemoteUi builds the URL and starts
                    // the task. If acquiring is interrupted, nothing loads and nothing is
                    // released.
                    if (printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                        RemoteUiLoader.loadRemoteUi(RemoteUiLoader.this, printer);
                        return;
                    }
                    try {
                        NetworkBinder.acquireWifi("resolve_ip_via_wifi");
                        RemoteUiLoader.loadRemoteUi(RemoteUiLoader.this, printer);
                        NetworkBinder.releaseWifi("resolve_ip_via_wifi");
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }).start();
        }
    }

    /**
     * Asks the printer for its status off the main thread; the outcome decides which runnable is
     * posted.
     */
    public static class IpStatusCheckTask extends AsyncTask<Void, Void, Boolean> {
        public PrinterDevice printer;
        public UrlCallback callback;

        public IpStatusCheckTask(PrinterDevice printer, UrlCallback callback) {
            this.printer = printer;
            this.callback = callback;
        }

        /**
         * Succeeds when the status call's code is 0, or otherwise when the inner print status
         * result is 0. Any exception, including one from a null result, counts as failure.
         */
        public Boolean doInBackground(Void... voids) {
            boolean success = false;
            try {
                StatusFetcher fetcher = new StatusFetcher();
                StatusFetcher.PrintStatusResult result = fetcher.getPrintStatus(this.printer.getIpAddress(), this.printer.getProtocolGettingStatus(), false, false);
                if (result.code == 0) {
                    success = true;
                } else if (result.printStatus.result == 0) {
                    success = true;
                }
            } catch (Exception exception) {
            }

            return success;
        }

        /**
         * On success posts UrlLoadRunnable to load the URL, otherwise MenuShowRunnable to hide the
         * remote UI. The callback must be a PendingUrl; with no callback nothing is posted.
         */
        public void onPostExecute(Boolean run) {
            if (this.callback != null) {
                if (run) {
                    PendingUrl proceed = (PendingUrl)this.callback;
                    if (proceed != null) {
                        RemoteUiLoader.mainHandler.post(new UrlLoadRunnable(proceed));
                        return;
                    }

                    throw null;
                }
                PendingUrl hideMenu = (PendingUrl)this.callback;
                if (hideMenu != null) {
                    RemoteUiLoader.mainHandler.post(new MenuShowRunnable(hideMenu));
                    return;
                }
                throw null;
            }


        }
    }

    /**
     * Marker type with no methods; the loader casts it to
     * PrinterFunctionMenuActivity.RemoteUiCallback where it is used.
     */
    public interface MenuCallback {}


    /**
     * Marker for PendingUrl, which the task casts back to reach the URL and the loader.
     */
    public interface UrlCallback {}
}
