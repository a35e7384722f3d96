/*
 * Shows a network setup guide with two list items: one opens a tutorial page in a browser, and the
 * other starts a Wi-Fi scan when the network is reachable or prompts for a Wi-Fi connection when
 * it is not. onCreate requires a current printer from the registry and builds the progress dialog,
 * the cancel dialog and one WifiScanner whose listener holds this activity. startNetworkSearch
 * takes a global exclusive flag, shows the progress dialog and restarts the scanner's thread. Any
 * dismissal of the progress dialog, including the one in onPause, marks the scanner cancelled. The
 * locked flag survives recreation through the saved instance state.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.device.printer.PrinterDevice;
import app.device.network.ConnectionTypeHelper;
import app.device.util.Deadline;
import app.printer.core.PrinterRegistry;
import app.printer.dialog.AlertDialogBuilder;
import app.network.wifi.ScanActionRunnable;
import app.network.wifi.WifiScanTask;
import app.network.wifi.WifiScanner;
import app.print.context.PrinterHelper;
import app.notice.AppConfig;
import app.notice.ExclusiveFlag;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;

public class IJPrinterSetupNetworkSettingGuideActivity extends ToolbarActivity {
    /**
     * Bundle key for locked: onSaveInstanceState writes it and onCreate reads it back.
     */
    private static final String STATE_LOCK_INFO = "STATE_LOCK_INFO";
    public AlertDialog alertDialog;
    public ProgressDialog cancelDialog;
    /**
     * Set true only after startNetworkSearch acquires the exclusive flag; onCreate resets it
     * unless saved state holds a value.
     */
    public boolean locked = false;
    public PrinterDevice currentPrinter;
    public PrinterRegistry printerRegistry;
    public ProgressDialog progressDialog;
    public WifiScanner searchTask;
    /**
     * Created on the thread that builds the activity and handed to the scanner, so the scanner's
     * posted actions run on that thread.
     */
    public Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.locked = false;
        // A recreated activity takes locked from the saved state, so it remembers a search started
        // before; with no bundle it stays false.
        if (bundle != null) {
            this.locked = bundle.getBoolean(STATE_LOCK_INFO);
        }
        setContentView(2131492914);
        Toolbar toolbar = findViewById(2131297090);
        toolbar.setTitle(2131821124);
        setSupportActionBar(toolbar);
        LinearLayout tutorialItem = findViewById(2131296395);
        ImageUtil.bindListItem(tutorialItem, 2131231050, 2131231051, 2131821139, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The doubled percent signs come out as single ones, which keeps the encoded query
                // parts, while %s takes the OS version.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("http://links.example/rd2.cgi?FNC=PSO_TUTO_LAT2&OSV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app", AppConfig.osVersion())));
                try {
                    IJPrinterSetupNetworkSettingGuideActivity.this.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
                } catch (ActivityNotFoundException e) {
                    // No activity can handle the VIEW intent, so dialog 14 reports that instead of
                    // the activity crashing.
                    IJPrinterSetupNetworkSettingGuideActivity.this.showDialog(14);
                }
            }
        });
        LinearLayout searchItem = findViewById(2131296396);
        ImageUtil.bindListItem(searchItem, 2131231012, 2131231035, 2131821141, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search only starts when the network is reachable; otherwise the user is asked
                // to connect to Wi-Fi first.
                if (!ConnectionTypeHelper.isNetworkReachable(IJPrinterSetupNetworkSettingGuideActivity.this)) {
                    IJPrinterSetupNetworkSettingGuideActivity.this.promptWifiConnection();
                } else {
                    IJPrinterSetupNetworkSettingGuideActivity.startNetworkSearch(IJPrinterSetupNetworkSettingGuideActivity.this);
                }
            }
        });
        this.printerRegistry = new PrinterRegistry(this);
        // Snapshot of the current printer, which onResume compares against the registry.
        this.currentPrinter = this.printerRegistry.getCurrentPrinter();
        if (this.currentPrinter != null) {
            this.progressDialog = PrinterHelper.createProgressDialog(this, getString(2131820756), true);
            // A cancel also dismisses the dialog, so the dismiss listener below runs as well and
            // the scan is flagged cancelled while cancelDialog shows.
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    IJPrinterSetupNetworkSettingGuideActivity.this.cancelDialog.show();
                }
            });
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Setting cancelled lets a running scan stop whenever the progress dialog goes
                    // away for any reason.
                    if (IJPrinterSetupNetworkSettingGuideActivity.this.searchTask != null) {
                        IJPrinterSetupNetworkSettingGuideActivity.this.searchTask.cancelled = true;
                    }
                }
            });
            this.cancelDialog = PrinterHelper.createProgressDialog(this, getString(2131820968), false);
            // startNetworkSearch reuses this single scanner for every search.
            this.searchTask = new WifiScanner(this, this.uiHandler, new NetworkScanCallback(this));
            return;
        }
        // Reached only when the registry has no current printer; onResume and the dialogs depend
        // on one existing.
        throw new RuntimeException("mPrinter cannot be null");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    public static void startNetworkSearch(IJPrinterSetupNetworkSettingGuideActivity activity) {
        if (activity != null) {
            // Only one holder of the global flag is allowed; if it is busy, dialog 2 is shown and
            // no scan starts.
            if (!ExclusiveFlag.tryAcquire()) {
                activity.showDialog(2);
                return;
            }
            activity.locked = true;
            activity.progressDialog.show();
            WifiScanner wifiScanner = activity.searchTask;
            if (wifiScanner != null) {
                // The scan is limited to SSIDs with this fixed prefix.
                wifiScanner.ssidFilter = "Canon_ij_";
                if (wifiScanner.scanThread != null && wifiScanner.scanThread.isAlive()) {
                    try {
                        // Waits at most 500 ms for the previous scan thread; if it is still alive
                        // afterwards, a new thread starts anyway.
                        wifiScanner.scanThread.join(500L);
                    } catch (InterruptedException e) {
                        e.toString();
                        // If the wait is interrupted, ACTION_FINISH is posted to the scanner's
                        // handler, and the new scan still starts below.
                        wifiScanner.handler.post(new ScanActionRunnable(wifiScanner, ScanActionRunnable.ACTION_FINISH));
                    }
                }
                // Drops the results of the previous scan so they don't mix with the new ones.
                wifiScanner.ssidList.clear();
                // Reset before the thread starts, so a cancel that comes before it runs is kept.
                wifiScanner.cancelled = false;
                // A fresh Thread is built for each search because a Java thread cannot be started
                // twice.
                wifiScanner.scanThread = new Thread(new WifiScanTask(wifiScanner));
                wifiScanner.scanThread.start();
                return;
            }
            throw null;
        }
        throw null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        // Dialog 14 comes from the tutorial link failing and dialog 2 from a busy exclusive flag;
        // ids this class does not handle get the superclass result.
        if (id != 14) {
            switch (id) {
                case 2:
                    return new AlertDialogBuilder(this).setMessage(2131820866).setPositiveButton(2131821172, null).create();
                case 13:
                    Dialog messageDialog = PrinterHelper.createMessageDialog(this, getString(2131820882), getString(2131820867));
                    // Dismissing this message dialog also closes the activity.
                    messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            IJPrinterSetupNetworkSettingGuideActivity.this.finish();
                        }
                    });
                    return messageDialog;
                default:
                    return dialog;
            }
        }
        return new AlertDialogBuilder(this).setMessage(2131820950).setPositiveButton(2131821172, null).create();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window to a 32-bit RGBA pixel format once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores locked under the key that onCreate restores.
        bundle.putBoolean(STATE_LOCK_INFO, this.locked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // currentPrinter is non-null after onCreate; if the registry now reports a different
        // printer, the selection screen opens.
        if (!this.currentPrinter.equals(this.printerRegistry.getCurrentPrinter())) {
            openSelectActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            // Dismissing here fires the dismiss listener, so leaving the screen cancels a running
            // scan.
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 is handled; any other request code is ignored.
        switch (requestCode) {
            case 1:
                // Success is passed back to the caller and the screen closes.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                    return;
                }
                // A local, separate dialog that is not the progressDialog field, so the scan
                // listeners are not involved.
                final ProgressDialog progressDialog = PrinterHelper.createProgressDialog(this, getString(2131820756), false);
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Background priority, so the wait does not compete with the UI thread.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        // Keep the progress dialog up until the six-second deadline has passed
                        Deadline deadline = new Deadline(6000);
                        // The expiry is only checked after each one-second sleep, so the dismiss
                        // can come up to a second after the deadline passes.
                        while (!deadline.isExpired()) {
                            ImageUtil.sleepMillis(1000);
                        }
                        // The dismiss is called from the background thread once the wait loop
                        // ends.
                        progressDialog.dismiss();
                    }
                }).start();
                return;
            default:
                return;
        }
    }

    /**
     * The scanner's listener; the scan results are handed back to this activity.
     */
    public static class NetworkScanCallback implements WifiScanner.Listener {
        /**
         * Strong reference to the activity that the scanner's results go back to.
         */
        public final IJPrinterSetupNetworkSettingGuideActivity activity;

        public NetworkScanCallback(IJPrinterSetupNetworkSettingGuideActivity activity) {
            this.activity = activity;
        }
    }
}
