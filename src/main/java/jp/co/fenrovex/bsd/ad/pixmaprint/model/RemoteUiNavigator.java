/*
 * Opens a printer's remote UI after connecting to the currently selected printer. start() resolves
 * the printer, has the activity connect, then picks the URL paths for the mode ("index.html" for
 * mode 9). Depending on getRemoteCertificationGuide, it either shows a confirmation dialog whose
 * OK button calls openRemoteUi, or tries PrintSettingsProvider.launchRemoteUi with openRemoteUi as
 * fallback. openRemoteUi starts a PrinterConnector when a Wi-Fi path exists, and otherwise calls
 * navigate, which posts a WebView, HTTPS or HTTP opener to the main thread. State lives in public
 * fields that the posted runnables, the connector and the dialog read back from this object.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.capability.PrintSettingsProvider;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.menu.HttpBrowserLauncher;
import app.menu.HttpsBrowserLauncher;
import app.menu.MenuNavigationRunnable;
import app.menu.PrinterConnector;
import app.menu.RemoteUiActions;
import app.menu.WebViewOpener;
import app.notice.AppConfig;
import app.print.image.ItemFlags;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.handover.HandoverController;
import printer.device.DeviceInfo;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

/**
 * Controller to open remote UI.
 */

public class RemoteUiNavigator {

    /**
     * Tag of the dialog that guides the remote UI function.
     */
    private static final String TAG_DIALOG_GUIDE_REMOTEUI_FRAGMENT = "TAG_DIALOG_GUIDE_REMOTEUI_FRAGMENT";

    /**
     * id of context of remote UI in application (at that time, it opens target url
     * in web browser application)
     */
    private static final String TENNESSEE_CONTEXT_LAUNCH_BROSWER = "LaunchBrowser";

    /**
     * Bound to the main looper, so runnables posted from navigate and setConnectorMode run on the
     * UI thread whatever thread calls them.
     */
    @NonNull
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Controller for open remote ui when connected to printer
     */
    public PrinterConnector connector;

    /**
     * First the selected printer, then replaced by the device passed to the connection callback;
     * openRemoteUi does nothing while it is null.
     */
    public PrinterDevice printer;
    public int mode;
    public ToolbarActivity activity;
    /**
     * urlPath and wifiUrlPath are set only in start's callback; restart reuses whatever values the
     * last start left.
     */
    public String urlPath;
    public String wifiUrlPath;
    public HandoverController handoverController;

    @UiThread
    public void start(ToolbarActivity activity, int mode, @NonNull HandoverController handoverController) {
        this.activity = activity;
        this.mode = mode;
        // A null or non-PrinterDevice selection fails the instanceof test, so start returns
        // without connecting or reporting anything.
        DeviceInfo printer = (new PrinterManager(activity)).getCurrentPrinter();
        if (!(printer instanceof PrinterDevice)) {
            return;
        }
        this.printer = (PrinterDevice) printer;
        this.handoverController = handoverController;
        this.activity.startConnectThread(this.printer, new ToolbarActivity.ConnectionCallback() {
            @Override
            public void onConnected(DeviceInfo targetDevice) {
                if (targetDevice instanceof PrinterDevice) {
                    RemoteUiNavigator.this.printer = ((PrinterDevice) targetDevice);

                    // The dialog's OK button opens the same paths.
                    if (mode == 9) {
                        urlPath = "index.html";
                    } else {
                        // For modes other than 9 the printer derives the path from the mode value.
                        urlPath = RemoteUiNavigator.this.printer.getRemoteUiUrlParts(RemoteUiNavigator.this.mode);
                    }
                    // A null Wi-Fi path makes openRemoteUi open urlPath directly instead of
                    // starting a PrinterConnector.
                    wifiUrlPath = RemoteUiNavigator.this.printer.getRemoteUiUrlPartsByWiFi(RemoteUiNavigator.this.mode);
                    // Any value other than 2 shows the guide dialog first, and the remote UI opens
                    // only if the user presses OK.
                    if (RemoteUiNavigator.this.printer.getRemoteCertificationGuide() != 2) {
                        RemoteUiConfirmationDialog dialog = new RemoteUiConfirmationDialog();
                        dialog.navigator = RemoteUiNavigator.this;
                        dialog.show(((FragmentActivity) RemoteUiNavigator.this.activity).getSupportFragmentManager(), TAG_DIALOG_GUIDE_REMOTEUI_FRAGMENT);
                    } else {
                        boolean bWifiPath = wifiUrlPath != null;

                        // Mode 9 without a Wi-Fi path goes straight to openRemoteUi and skips
                        // launchRemoteUi.
                        if ((mode == 9) && (!bWifiPath)) {
                            openRemoteUi(RemoteUiNavigator.this);
                            return;
                        }
                        // A false return from launchRemoteUi falls back to the navigator's own
                        // opening path.
                        if (!PrintSettingsProvider.launchRemoteUi(RemoteUiNavigator.this.printer, RemoteUiNavigator.this.activity, RemoteUiNavigator.this.handoverController)) {
                            openRemoteUi(RemoteUiNavigator.this);
                        }
                    }
                } else {
                    // Here printer is start's local variable, which already passed the instanceof
                    // check, so the cast holds.
                    RemoteUiNavigator.this.activity.showConnectionError((PrinterDevice) printer);
                }
            }
        });
    }

    @UiThread
    public void restart(ToolbarActivity activity) {
        this.activity = activity;
        DeviceInfo printer = (new PrinterManager(activity)).getCurrentPrinter();
        if (!(printer instanceof PrinterDevice)) {
            return;
        }
        this.printer = (PrinterDevice) printer;
        this.activity.startConnectThread(this.printer, new ToolbarActivity.ConnectionCallback() {
            @Override
            public void onConnected(DeviceInfo targetDevice) {
                if (targetDevice instanceof PrinterDevice) {
                    openRemoteUi(RemoteUiNavigator.this);
                } else {
                    RemoteUiNavigator.this.activity.showConnectionError((PrinterDevice) printer);
                }
            }
        });
    }

    /**
     * WebView support takes precedence: the https flag matters only when the printer cannot show
     * the page in a WebView.
     */
    public final void navigate(String url, boolean https) {
        if (printer.getShowableWebviewSupport()) {
            handler.post(new WebViewOpener(this, url));
        } else if (https) {
            handler.post(new HttpsBrowserLauncher(this, url));
        } else {
            handler.post(new HttpBrowserLauncher(this, url));
        }
    }

    /**
     * Opens remote UI page.
     *
     * @param navigator the target
     */
    public static void openRemoteUi(final RemoteUiNavigator navigator) {
        if (navigator.printer == null) {
            return;
        }

        // The connector is stored so setConnectorMode can later change its mode; it starts with
        // mode 0.
        boolean bWifiPath = navigator.wifiUrlPath != null;
        if (bWifiPath) {
            navigator.connector = new PrinterConnector(navigator.printer, navigator.activity.getApplicationContext(), new RemoteUiActions(navigator), 0, navigator.handoverController);
            navigator.connector.launch();
        } else {
            // The direct path always passes false, so without WebView support it takes the plain
            // HTTP launcher.
            navigator.navigate(navigator.urlPath, false);
        }
    }

    public static void setConnectorMode(@NonNull RemoteUiNavigator navigator, int mode) {
        // The menu runnable is posted even when no connector exists; only the mode change depends
        // on one.
        navigator.handler.post(new MenuNavigationRunnable(navigator));
        if (navigator.connector == null) {
            return;
        }
        navigator.connector.setMode(mode);
    }

    /**
     * Dialog for guiding remote UI function.
     */
    public static class RemoteUiConfirmationDialog extends MyDialogFragment {

        /**
         * Refer to RemoteUiNavigator to process remote UI.
         */
        public RemoteUiNavigator navigator;

        /**
         * Fragments are recreated through this no-argument constructor, which leaves navigator
         * null, so both click handlers check it first.
         */
        public RemoteUiConfirmationDialog() {
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // build dialog framework
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());

            // make custom layout
            View customTitle = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title_remoteui, null);
            // setup link action
            TextView link = (TextView) customTitle.findViewById(R.id.notation_on_rui);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigator == null) {
                        return;
                    }
                    if (navigator.printer != null) {
                        // When buildRuiPassUri returns null nothing is launched, but the dialog
                        // still closes.
                        Uri myUri = AppConfig.buildRuiPassUri(navigator.printer.getModelName(), navigator.printer.getPdrID());
                        if (myUri != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
                            try {
                                // If no activity can handle the view intent, a browser-not-found
                                // dialog is shown instead.
                                navigator.activity.launchIntentWithOptions(intent, new ItemFlags(), TENNESSEE_CONTEXT_LAUNCH_BROSWER);
                            } catch (ActivityNotFoundException e) {
                                DialogFragment dialog = new ToolbarActivity.WebBrowserNotFoundDialogFragment();
                                dialog.show((navigator.activity).getSupportFragmentManager(), "dialog");
                            }
                        }
                    }
                    // Reached whenever navigator is set, whether or not a page was opened.
                    RemoteUiConfirmationDialog.this.dismiss();
                }
            });

            builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (navigator == null) {
                        return;
                    }
                    // Opens the paths that start stored before it showed this dialog.
                    openRemoteUi(navigator);
                }
            });

            builder.setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });

            // The inflated layout, holding the link, is the dialog's content view under the OK and
            // Cancel buttons.
            builder.setView(customTitle);
            return builder.create();
        }
    }
}
