/*
 * Shows an end-user license screen until it has been accepted, then routes the launching intent to
 * the screen that should handle it. onResume shows the license text until the "eula" preferences
 * hold acceptance, and from then on calls proceedAfterEula. That method checks permissions and
 * location, handles service-registration and postcard deep links, and sends share, view, pick and
 * capture intents to the selection, viewer or scanner activities. Shared images are prepared on a
 * worker thread by the inner ImageLoadTask, which posts its outcome back through mainHandler,
 * while shared URLs are loaded into a WebView and captured by a PageCaptureTask that reports to
 * captureHandler. progressDialog, loadTask and captureTask are shared between the UI thread and
 * these workers, and onDestroy tears them down.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.gallery.bitmap.ImageItem;
import app.gallery.bitmap.PageCaptureTask;
import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;
import app.ui.common.dialog.listener.RawResourceReader;
import app.ui.common.dialog.listener.TaskBase;
import app.banner.CancelFlagListener;
import app.banner.ErrorDialogTask;
import app.banner.EulaAcceptClickListener;
import app.banner.EulaClearClickListener;
import app.banner.EulaCloseClickListener;
import app.banner.EulaReadyObserver;
import app.banner.EulaRejectClickListener;
import app.banner.FinishObserver;
import app.banner.FinishTask;
import app.banner.IntentLaunchClickListener;
import app.banner.PrintLaunchTask;
import app.banner.PrintRouteTask;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.InstallReferrerHolder;
import app.notice.InstallReferrerListener;
import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import app.printer.network.NetworkBinder;
import app.menu.ImportIntentParser;
import app.menu.ParcelableItem;
import app.menu.ShareParcelable;
import app.menu.ShareRequest;
import app.ui.dialog.DialogViewModel;
import app.print.image.ImageUtil;
import app.print.image.MediaQueryConstants;
import app.prefs.InitialLaunchPrefs;
import app.util.EventLogger;
import app.device.printer.PrinterDevice;
import printer.PrinterSettings;
import printer.device.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AlmActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScannerMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.IkkyuFailureDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.IkkyuPrinterSearchDialogFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class EulaActivity extends ToolbarActivity {
    /**
     * Progress dialog of the load that is running. showMessageDialog dismisses it and sets it to
     * null before showing an error, and captureHandler drops every message while it is null, so
     * capture messages that arrive after teardown do nothing.
     */
    public AlertDialog progressDialog = null;
    public AlertDialog locationDialog;
    /**
     * Starts true and only becomes false when loadWebPage begins a page load. Cancelling the
     * progress dialog sets it back to true, and onProgressChanged ignores every callback while it
     * is true.
     */
    public boolean loadCancelled = true;
    /**
     * The Handler is built while the activity is constructed, which happens on the main thread, so
     * tasks that ImageLoadTask posts here from its worker thread (error dialogs, finish, print
     * launch and routing) run on the UI thread.
     */
    public Handler mainHandler = new Handler();
    public Intent pendingIntent;
    public WebView webView = null;
    public FrameLayout webContainer = null;
    /**
     * URIs taken from a SEND_MULTIPLE intent, filled from EXTRA_STREAM or else from the clip data.
     * ImageLoadTask filters this same list in place, and the multi-document dialog later reads its
     * first entry.
     */
    public List<Uri> sharedUris;
    public boolean backFromAlmAgreement;
    public boolean locationDialogShown;
    /**
     * Stays -1 unless a CCSERVICE intent arrives. It becomes 0 when the parsed share request has
     * no execution id and 1 when it has one, and the value is copied into the misc params
     * launchMode.
     */
    public int ccType = -1;
    public boolean fromNotification = false;
    /**
     * Request codes handed to checkPermissions. The two values differ so that storage/location
     * requests and camera requests can be told apart.
     */
    public int storagePermissionCode = 1;
    public int cameraPermissionCode = 2;
    public DialogViewModel viewModel;
    /**
     * Worker for shared images. Each place that starts a load returns early while this is set, so
     * a second tap or a repeated onResume cannot start a second load. onDestroy and onResume only
     * flag it as cancelled.
     */
    public ImageLoadTask loadTask;
    /**
     * Percentage shown in the progress dialog for web captures. Page loading fills the first half
     * as newProgress * 0.5, and capture progress * 0.5 is added on top. For example, a fully
     * loaded page gives 50, and capture progress 40 then shows 50 + 20 = 70%.
     */
    public int progressPercent;
    /**
     * Set to true once a capture thread has been started, so a later onProgressChanged at 100 does
     * not start a second PageCaptureTask. The UI-thread runnable that issues loadUrl resets it to
     * false.
     */
    public boolean pageLoaded;
    public PageCaptureTask captureTask;
    /**
     * Receives the messages of the capture worker: 2 asks for a capture, 1 finishes, -1 reports
     * task.error, 3 updates progress and 0 delivers the result. Each message is dropped when the
     * task, the progress dialog or the WebView is already gone.
     */
    public Handler captureHandler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            EulaActivity activity = EulaActivity.this;
            PageCaptureTask task = activity.captureTask;
            if (task == null) {
                return;
            }
            AlertDialog dialog = activity.progressDialog;
            if (dialog == null) {
                return;
            }
            if (activity.webView == null) {
                return;
            }
            int what = message.what;
            // Capture request from the capture thread, run here because WebView calls must happen
            // on the main thread. The finally block always sets pageReady and calls notifyAll,
            // so a thread waiting on the task is released even after an exception or
            // OutOfMemoryError.
            if (what == 2) {
                // Clearing the previous picture and height first means a failed capture leaves
                // them empty instead of stale from an earlier pass.
                task.picture = null;
                task.totalHeight = 0;
                System.gc();
                try {
                    task.webView.scrollTo(0, 0);
                    Picture picture = task.webView.capturePicture();
                    task.picture = picture;
                    if (picture == null) {
                        // A null picture is turned into an exception so that it takes the same
                        // error path as a capture that throws.
                        throw new Exception();
                    }
                    task.totalHeight = picture.getHeight();
                    task.viewportHeight = task.webView.getHeight();
                } catch (Exception e) {
                    e.toString();
                    task.error = task.baseName;
                } catch (OutOfMemoryError e) {
                    System.gc();
                    task.error = task.baseName;
                } finally {
                    try {
                        synchronized (task) {
                            task.pageReady = true;
                            task.notifyAll();
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                }
                return;
            }
            // Code 1 closes the activity without a message.
            if (what == 1) {
                activity.finish();
                return;
            }
            // Code -1 shows the task's error text. showMessageDialog finishes the activity when
            // that dialog is dismissed.
            if (what == -1) {
                String errorMessage = task.error;
                activity.showMessageDialog(activity.getString(2131820882), errorMessage);
                return;
            }
            // The progress text is the loading string, a newline and the combined percentage. A
            // cancelled task adds 0, so the display stays at the page-load share.
            if (what == 3) {
                StringBuilder builder = new StringBuilder();
                builder.append(EulaActivity.this.getString(2131820968));
                builder.append("\n");
                int basePercent = EulaActivity.this.progressPercent;
                PageCaptureTask currentTask = EulaActivity.this.captureTask;
                int captureProgress = 0;
                if (!currentTask.cancelled) {
                    captureProgress = (int) currentTask.progress;
                }
                builder.append(basePercent + (int) (captureProgress * 0.5));
                builder.append("%");
                dialog.setMessage(builder.toString());
                return;
            }
            // Code 0 means capture is done. A cancelled task or null resultUris shows an error
            // dialog that uses the same string as title and body. Otherwise the percentage is set
            // to 100, a ViewerActivity intent is built from a copy of the launching intent with
            // print params marked selected, misc params set to printMode 0 and launchMode 1
            // carrying inSetupFlow, and viewer params holding the captured image URIs, and then
            // this activity finishes.
            if (what == 0) {
                ArrayList images;
                if (task.cancelled) {
                    images = null;
                } else {
                    images = task.resultUris;
                }
                if (images == null) {
                    String errorTitle = EulaActivity.this.getString(2131820882);
                    EulaActivity.this.showMessageDialog(errorTitle, errorTitle);
                    return;
                }
                EulaActivity.this.progressPercent = 100;
                AlertDialog currentDialog = EulaActivity.this.progressDialog;
                StringBuilder builder = new StringBuilder();
                builder.append(EulaActivity.this.getString(2131820968));
                builder.append("\n");
                builder.append(EulaActivity.this.progressPercent);
                builder.append("%");
                currentDialog.setMessage(builder.toString());
                Intent intent = PrinterHelper.copyIntent(EulaActivity.this.getIntent());
                intent.setClass(EulaActivity.this, ViewerActivity.class);
                ParcelableItem printParams = EulaActivity.this.getPrintParams(intent);
                printParams.selected = true;
                intent.putExtra("params.PRINT", printParams);
                app.menu.PrinterSettings miscParams = EulaActivity.this.getMiscParams(intent);
                miscParams.printMode = 0;
                miscParams.launchMode = 1;
                miscParams.inSetupFlow = EulaActivity.this.inSetupFlow;
                intent.putExtra("params.MISC", miscParams);
                ShareParcelable viewerParams = new ShareParcelable();
                ShareParcelable.ShareState state = viewerParams.state;
                state.uris = images;
                state.secondaryUris = null;
                state.text = null;
                state.wifiSetupEnabled = true;
                state.remoteUiEnabled = false;
                state.browserEnabled = false;
                state.loggingEnabled = true;
                intent.putExtra("params.VIEWER", viewerParams);
                EulaActivity.this.startActivity(intent);
                EulaActivity.this.finish();
                return;
            }
            // Any other message code falls back to the default Handler dispatch.
            super.dispatchMessage(message);
        }
    };

    /**
     * Static wrappers that let other classes in the package, such as the listeners and observers
     * wired up here, reach instance methods of this activity.
     */
    public static void runMainFlow(EulaActivity activity) {
        activity.proceedAfterEula();
    }

    public static ParcelableItem getPrintParamsFor(EulaActivity activity, Intent intent) {
        return activity.getPrintParams(intent);
    }

    /**
     * Request code 5 makes onActivityResult finish this activity once the printer search returns,
     * whatever its result.
     */
    public static void startPrinterSearch(EulaActivity activity) {
        activity.startActivityForResult(new Intent(activity, SearchPrinterActivity.class), 5);
    }

    public static void showMessage(EulaActivity activity, String title, String message) {
        activity.showMessageDialog(title, message);
    }

    /**
     * Returns true only for a PrinterDevice whose function menu type is not 0. A null printer
     * fails the instanceof test and returns false.
     */
    public static boolean isNetworkPrinter(DeviceInfo printer) {
        if (!(printer instanceof PrinterDevice)) {
            return false;
        }
        return PrinterFunctionMenuActivity.getMenuType((PrinterDevice) printer) != 0;
    }

    /**
     * Main routing step, run from onResume after acceptance and through runMainFlow. The checks
     * run in a fixed order: location dialog, camera permission, app mode, first-launch
     * bookkeeping, storage permission, location prompt, notification channel, deep links,
     * notification launch, MAIN launch, subscription check, postcard, share service and finally
     * dispatch by action. Each early return leaves the activity open until a dialog, a permission
     * result or another activity brings control back.
     */
    public final void proceedAfterEula() {
        // Returns while the location dialog is on screen, so a repeated call such as the one from
        // onResume does not route the intent underneath the dialog.
        AlertDialog shownLocationDialog = locationDialog;
        if (shownLocationDialog != null && shownLocationDialog.isShowing()) {
            return;
        }
        Intent intent = getIntent();
        // A camera capture request needs the camera permission first. When checkPermissions
        // returns true, this call stops here.
        if (intent != null && "android.media.action.IMAGE_CAPTURE".equals(intent.getAction())
                && checkPermissions(cameraPermissionCode, new String[]{"android.permission.CAMERA"}, false)) {
            return;
        }
        // App mode 0 opens AlmActivity in first-time research mode with request code 3. Its result
        // sets backFromAlmAgreement, which is later forwarded to SelectActivity as
        // extra.alm_agreement_shown.
        if (SettingsStore.getInstance().getAppMode() == 0) {
            Intent almIntent = PrinterHelper.copyIntent(getIntent());
            almIntent.setClass(this, AlmActivity.class);
            almIntent.putExtra("params.ALM_UI_MODE", AlmActivity.UiMode.RESEARCH_FIRSTTIME);
            startActivityForResult(almIntent, 3);
            return;
        }
        // The initial-launch flag is cleared before the referrer connection is started, so this
        // block runs once per install even if routing later returns early.
        InitialLaunchPrefs launchPrefs = new InitialLaunchPrefs(getApplicationContext());
        if (launchPrefs.preferences.getBoolean("IsInitialLaunch", true)) {
            launchPrefs.setInitialLaunchDone();
            InstallReferrerHolder referrerHolder = new InstallReferrerHolder(getApplicationContext());
            InstallReferrerListener referrerListener = new InstallReferrerListener(referrerHolder);
            // Connects to the Play Store install referrer service; the result reaches the listener
            // as an InstallReferrerResponse code (0 OK, 1 SERVICE_UNAVAILABLE, 2
            // FEATURE_NOT_SUPPORTED, 3 DEVELOPER_ERROR).
            referrerHolder.referrerClient.startConnection(referrerListener);
            try {
                // Custom dimension 3 records the default time zone id, for example "Europe/Paris".
                // Any failure is swallowed so that analytics cannot stop routing.
                AnalyticsTracker.setCustomDimension(3, TimeZone.getDefault().getID());
            } catch (Exception e) {
            }
        }
        setContentView(2131492955);
        // Storage and fine location are requested together with storagePermissionCode. When
        // checkPermissions returns true, routing waits and resumes on a later call.
        if (checkPermissions(storagePermissionCode,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"},
                false)) {
            return;
        }
        // The location prompt appears only once (locationDialogShown is saved across recreation),
        // only in the setup flow, only on API 23 or higher, and only when the location_mode secure
        // setting is 0 or missing. For example, a SEND intent on API 30 with location turned off
        // shows it.
        boolean needLocationDialog = false;
        if (!locationDialogShown && inSetupFlow && VERSION.SDK_INT >= 23) {
            boolean locationEnabled;
            try {
                locationEnabled = Secure.getInt(getContentResolver(), "location_mode") != 0;
            } catch (SettingNotFoundException e) {
                locationEnabled = false;
            }
            needLocationDialog = !locationEnabled;
        }
        if (needLocationDialog) {
            // When a location settings intent is available, the dialog offers to open it or to go
            // on without it. Otherwise a single-button dialog is shown.
            Intent settingsIntent = ImageUtil.getLocationSettingsIntent(this);
            if (settingsIntent != null) {
                locationDialog = new AlertDialogBuilder(this).setMessage(2131820675)
                        .setPositiveButton(2131821149, new IntentLaunchClickListener(this, settingsIntent))
                        .setNegativeButton(2131821150, new EulaClearClickListener(this)).create();
            } else {
                locationDialog = new AlertDialogBuilder(this).setMessage(2131820674)
                        .setPositiveButton(2131821172, new EulaCloseClickListener(this)).create();
            }
            locationDialog.show();
            locationDialogShown = true;
            return;
        }
        // Notification channels exist from API 26. Importance 3 is
        // NotificationManager.IMPORTANCE_DEFAULT, and creating a channel with an id that already
        // exists does not add a second one.
        if (VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService("notification"))
                    .createNotificationChannel(new NotificationChannel("channel-01",
                            getResources().getString(2131820639), 3));
        }
        DeviceInfo printer = new PrinterManager(this).getCurrentPrinter();
        Uri data = intent.getData();
        if (data != null && data.isHierarchical()
                && "canonij1serviceregistration".equals(String.valueOf(data.getScheme()))) {
            SettingsStore store = SettingsStore.getInstance();
            store.putTypedString("CallServiceRegistration", SettingsStore.getPrinterDisplayName(printer), 1);
            store.initStorage();
            if (!isNetworkPrinter(printer)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                new IkkyuPrinterSearchDialogFragment().show(fragmentManager, "printer_search_dialog");
                return;
            }
            String uriString = String.valueOf(data);
            int referrer;
            if ("canonij1serviceregistration://".equals(uriString)) {
                referrer = 0;
            } else if ("canonij1serviceregistration://?DST=1".equals(uriString)) {
                referrer = 1;
            } else {
                referrer = -1;
            }
            if (referrer != 0) {
                if (referrer != 1) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    new IkkyuFailureDialogFragment().show(fragmentManager, "ikkyu_failure_dialog");
                    return;
                }
                String query = String.valueOf(data);
                openIkkyuSelect(data, referrer, query.substring(query.indexOf("?") + 1));
                return;
            }
            openIkkyuSelect(data, referrer, null);
            return;
        }
        // A launch from the notification hands the original intent object itself, not a copy, to
        // SelectActivity.
        if (fromNotification) {
            Intent selectIntent = getIntent();
            selectIntent.setClass(this, SelectActivity.class);
            startActivity(selectIntent);
            finish();
            return;
        }
        String scheme = null;
        // Uri.EMPTY is compared by identity, so only that exact shared instance counts as no data.
        if (data != null && data != Uri.EMPTY) {
            scheme = data.getScheme();
        }
        // Plain MAIN launches and canonij1-scheme links go to SelectActivity together with the
        // flag that says whether the ALM agreement screen was passed.
        if ("android.intent.action.MAIN".equals(intent.getAction()) || (scheme != null && "canonij1".equals(scheme))) {
            Intent selectIntent = PrinterHelper.copyIntent(intent);
            selectIntent.setClass(this, SelectActivity.class);
            selectIntent.putExtra("extra.alm_agreement_shown", backFromAlmAgreement);
            startActivity(selectIntent);
            finish();
            return;
        }
        // When checkSubscriptionPrinterExists returns true, this call stops routing.
        if (checkSubscriptionPrinterExists()) {
            return;
        }
        String jpegType = "image/jpeg";
        Intent target = intent;
        // Postcard link. The image comes from EXTRA_STREAM. Without that, and only when storage is
        // not scoped, it is built from the file_name query parameter under the public DCIM
        // directory and kept only if its canonical path still starts with the DCIM path. For
        // example, a file_name of "../x.jpg" resolves outside DCIM and leaves imageUri null. Any
        // exception also leaves it null.
        if (scheme != null && "canonij1postcard".equals(scheme)) {
            Uri postcardData = intent.getData();
            Uri imageUri;
            try {
                imageUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                if (imageUri == null && !ImageUtil.isScopedStorage()) {
                    String fileName = postcardData.getQueryParameter("file_name");
                    File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    StringBuilder builder = new StringBuilder();
                    builder.append(dcimDir);
                    builder.append("/");
                    builder.append(fileName);
                    File imageFile = new File(builder.toString());
                    String dcimPath = dcimDir.getCanonicalPath() + File.separator;
                    if (imageFile.getCanonicalPath().startsWith(dcimPath)) {
                        imageUri = Uri.fromFile(imageFile);
                    }
                }
            } catch (Exception e) {
                imageUri = null;
            }
            Intent postcardIntent = null;
            if (imageUri != null && ImageUtil.isUriReadable(getContentResolver(), imageUri)) {
                // 65535 means that no paper type was given.
                int paperType;
                try {
                    // paper_type "0" maps to 1 and "1" maps to 2. Any other number, a missing
                    // parameter (Integer.valueOf(null) throws) or a non-numeric value ends at
                    // 65535.
                    int value = Integer.valueOf(postcardData.getQueryParameter("paper_type"));
                    if (value == 0) {
                        paperType = 1;
                    } else if (value == 1) {
                        paperType = 2;
                    } else {
                        paperType = 65535;
                    }
                } catch (Exception e) {
                    paperType = 65535;
                }
                // Printer settings are touched only for a known paper type. A missing current
                // printer or missing setting options set this to false, and the user then gets an
                // error dialog instead of the postcard intent.
                boolean settingsApplied = true;
                if (paperType != 65535) {
                    DeviceInfo currentPrinter = new PrinterManager(this).getCurrentPrinter();
                    if (currentPrinter == null) {
                        settingsApplied = false;
                    } else if (currentPrinter instanceof IjCsPrinterExtension) {
                        IjCsPrinterExtension extension = (IjCsPrinterExtension) currentPrinter;
                        String preferredLabel;
                        try {
                            preferredLabel = ImageUtil.getLabelForValue(this, 1, 13);
                        } catch (Exception e) {
                            preferredLabel = null;
                        }
                        String alternativeLabel;
                        try {
                            alternativeLabel = ImageUtil.getLabelForValue(this, 1, 12);
                        } catch (Exception e) {
                            alternativeLabel = null;
                        }
                        IjCsPrinterExtension.SettingOption primarySettings = extension.getAvailablePrintSettings(this,
                                1, true);
                        if (primarySettings == null) {
                            settingsApplied = false;
                        } else {
                            int primaryValue = 65535;
                            boolean hasAlternative = false;
                            for (int index = 0; index < primarySettings.options.size(); index++) {
                                if (primarySettings.options.get(index).equals(preferredLabel)) {
                                    primaryValue = 13;
                                    break;
                                }
                                if (primarySettings.options.get(index).equals(alternativeLabel)) {
                                    hasAlternative = true;
                                }
                            }
                            if (primaryValue == 65535 && hasAlternative) {
                                primaryValue = 12;
                            }
                            String secondaryLabel;
                            try {
                                secondaryLabel = ImageUtil.getLabelForValue(this, 0, 16);
                            } catch (Exception e) {
                                secondaryLabel = null;
                            }
                            IjCsPrinterExtension.SettingOption secondarySettings = extension.getAvailablePrintSettings(this,
                                    0, true);
                            if (secondarySettings == null) {
                                settingsApplied = false;
                            } else {
                                int secondaryValue = 65535;
                                for (int index = 0; index < secondarySettings.options.size(); index++) {
                                    if (secondarySettings.options.get(index).equals(secondaryLabel)) {
                                        secondaryValue = 16;
                                        break;
                                    }
                                }
                                if (primaryValue != 65535 && secondaryValue != 65535) {
                                    try {
                                        // CLSS derives paper size, media, border, colour and
                                        // duplex from the chosen values, the paper type and the
                                        // printer's capability XML, and these are written to the
                                        // extension. The auto-setting flag is set only when the
                                        // bin info table is 2, copies are forced to 1, and the
                                        // result is saved through networkComponents. A
                                        // CLSS_Exception skips the remaining steps without any
                                        // dialog.
                                        CLSSPrintSettingsInfo autoPrintSettings = CLSSUtility.getAutoPrintSettings(0,
                                                primaryValue, secondaryValue, paperType, extension.getXmlCapPrint());
                                        extension.setImgPrintPaperSize(autoPrintSettings.papersize);
                                        extension.setImgPrintMedia(autoPrintSettings.mediatype);
                                        extension.setImgPrintBorder(autoPrintSettings.borderlessprint);
                                        extension.setImgPrintColor(autoPrintSettings.colormode);
                                        extension.setImgPrintDuplex(autoPrintSettings.duplexprint);
                                        if (extension.getBinInfoSetTable() == 2) {
                                            extension.setImgPrintAutoSetting(1);
                                        }
                                        extension.setImgPrintCopies(1);
                                        networkComponents.save(extension);
                                    } catch (CLSS_Exception e) {
                                    }
                                }
                                settingsApplied = true;
                            }
                        }
                    } else {
                        // For PrinterSettings printers, paper type 1 turns borders off and paper
                        // type 2 turns them on. Other printer types are left unchanged but still
                        // go on.
                        if (currentPrinter instanceof PrinterSettings) {
                            PrinterSettings printerSettings = (PrinterSettings) currentPrinter;
                            String border;
                            if (paperType == 1) {
                                border = "OFF";
                            } else {
                                border = "ON";
                            }
                            printerSettings.imgPrintBorder = border;
                            networkComponents.save(printerSettings);
                        }
                        settingsApplied = true;
                    }
                }
                // On success, a synthetic SEND intent carrying the image as EXTRA_STREAM with type
                // image/jpeg replaces target for the rest of the routing. When none was built,
                // routing stops behind the dialog that was just shown.
                if (settingsApplied) {
                    postcardIntent = new Intent("android.intent.action.SEND");
                    postcardIntent.putExtra("android.intent.extra.STREAM", imageUri);
                    postcardIntent.setType("image/jpeg");
                } else {
                    showMessageDialog(getString(2131820882), getString(2131820867));
                }
            } else {
                showMessageDialog(null, getString(2131821171));
            }
            target = postcardIntent;
            if (postcardIntent == null) {
                return;
            }
        }
        // Share-service intent. Its contents are parsed into a ShareRequest and the intent is
        // rewritten in place as SEND_MULTIPLE with the parsed URIs, so the multiple-share branch
        // below handles it. A parse failure ends with an error dialog.
        if ("jp.co.fenrovex.bsd.ad.pixmaprint.action.CCSERVICE".equals(target.getAction())) {
            ShareRequest shareRequest = ImportIntentParser.parseShareIntent(target);
            if (shareRequest == null) {
                showMessageDialog(getString(2131820882), getString(2131820867));
                return;
            }
            target.setAction("android.intent.action.SEND_MULTIPLE");
            target.putParcelableArrayListExtra("android.intent.extra.STREAM", shareRequest.uris);
            target.setType("image/..*");
            if (shareRequest.executionId == null) {
                ccType = 0;
            } else {
                ccType = 1;
            }
            app.menu.PrinterSettings miscParams = getMiscParams(target);
            int currentCcType = ccType;
            miscParams.launchMode = currentCcType;
            if (currentCcType == 0) {
                EventLogger.logPrinterEvent(printer, SettingsStore.getInstance(), "PassDataFromCCTypeA", 1);
            } else if (currentCcType == 1) {
                EventLogger.logPrinterEvent(printer, SettingsStore.getInstance(), "PassDataFromCCTypeB", 1);
                // Type B (an execution id is present) also leaves the setup flow, both on the
                // activity and in the misc params passed on.
                inSetupFlow = false;
                miscParams.inSetupFlow = false;
            }
            target.putExtra("params.MISC", miscParams);
        }
        String action = target.getAction();
        String mimeType;
        // An explicit intent type always wins. Without one, the extension read from the data
        // string is checked case-insensitively, and only .heif or .heic give image/heic. Any other
        // extension, or no data, leaves mimeType null.
        if (target.getType() == null) {
            String dataString = target.getDataString();
            if (dataString != null) {
                StringBuilder builder = EventLogger.newBuilder(".");
                builder.append(ImageUtil.getFileExtension(dataString));
                String extension = builder.toString();
                if (extension.equalsIgnoreCase(".heif") || extension.equalsIgnoreCase(".heic")) {
                    mimeType = "image/heic";
                } else {
                    mimeType = null;
                }
            } else {
                mimeType = null;
            }
        } else {
            mimeType = target.getType();
        }
        // Actions other than SEND and VIEW are handled in this branch. SEND and VIEW continue
        // after it using mimeType.
        if (!"android.intent.action.SEND".equals(action) && !"android.intent.action.VIEW".equals(action)) {
            if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
                // Stream extras come first. When there are none, every clip data item's URI is
                // collected, and an intent with neither ends with an error dialog.
                sharedUris = target.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (sharedUris == null || sharedUris.size() == 0) {
                    ClipData clipData = target.getClipData();
                    if (clipData == null || clipData.getItemCount() == 0) {
                        showMessageDialog(getString(2131820819), getString(2131821030));
                        return;
                    }
                    sharedUris = new ArrayList<>();
                    for (int index = 0; index < clipData.getItemCount(); index++) {
                        Item item = clipData.getItemAt(index);
                        sharedUris.add(item.getUri());
                    }
                }
                // Only the first URI's file name and the intent MIME type decide whether the batch
                // is a document. When neither is document type 1, all URIs go to ImageLoadTask in
                // list mode.
                Uri firstUri = sharedUris.get(0);
                String fileName = ImageUtil.getFileName(getContentResolver(), firstUri);
                int documentType;
                if (fileName == null) {
                    documentType = 0;
                } else {
                    documentType = ImageUtil.getDocumentFormatType(ImageUtil.getFileExtension(fileName), false);
                }
                if (documentType != 1 && ImageUtil.getDocumentFormatType(mimeType, true) != 1) {
                    // The source string passed to the task is the calling package's name when it
                    // matches the hard-coded one, otherwise the intent data string when there is
                    // one. Each recognised caller also logs its own event.
                    ComponentName callingActivity = getCallingActivity();
                    String source = "jp.co.fenrovex.ic.photolayout";
                    if (callingActivity != null
                            && "jp.co.fenrovex.ic.photolayout".equals(callingActivity.getPackageName())) {
                        EventLogger.logPrinterEvent(printer, SettingsStore.getInstance(), "CallFromSPL", 1);
                    } else {
                        source = null;
                    }
                    Uri targetData = target.getData();
                    if (source == null && targetData != null) {
                        source = targetData.toString();
                        if (source != null && source.equals("canonij1albumservice://")) {
                            EventLogger.logPrinterEvent(printer, SettingsStore.getInstance(), "CallFromApricot", 1);
                        }
                    }
                    List<Uri> uris = sharedUris;
                    if (loadTask != null) {
                        return;
                    }
                    ProgressDialog dialog = PrinterHelper.createProgressDialog(this, getString(2131820968), true);
                    progressDialog = dialog;
                    try {
                        loadTask = new ImageLoadTask(this, uris, 0, dialog, mimeType, source);
                        new Thread(loadTask).start();
                    } catch (Exception e) {
                        showMessageDialog(getString(2131820819), getString(2131821030));
                    }
                    EventLogger.logEvent("PhotoShare", 1);
                    return;
                }
                // A single document goes straight to loadSingleImage.
                if (sharedUris.size() == 1) {
                    loadSingleImage(sharedUris.get(0), mimeType);
                    return;
                }
                // Several documents cannot be handled together. The TaskBase given to the dialog
                // finishes the activity in prepare and loads only the first URI in execute, and
                // createDialogFromResIds decides which button triggers which.
                PrinterHelper.createDialogFromResIds(this, 2131821172, 2131821155, 2131821086, 2131821031, new TaskBase() {
                    @Override
                    public void prepare() {
                        EulaActivity.this.finish();
                    }

                    @Override
                    public void execute() {
                        EulaActivity activity = EulaActivity.this;
                        activity.loadSingleImage(activity.sharedUris.get(0), mimeType);
                    }
                }).show();
                return;
            }
            // Any remaining action that is not GET_CONTENT, PICK or IMAGE_CAPTURE is forwarded
            // unchanged to SelectActivity.
            if (!"android.intent.action.GET_CONTENT".equals(action)
                    && !"android.intent.action.PICK".equals(action)
                    && !"android.media.action.IMAGE_CAPTURE".equals(action)) {
                Intent selectIntent = PrinterHelper.copyIntent(target);
                selectIntent.setClass(this, SelectActivity.class);
                selectIntent.putExtra("extra.alm_agreement_shown", backFromAlmAgreement);
                startActivity(selectIntent);
                finish();
                return;
            }
            Intent scanIntent = PrinterHelper.copyIntent(target);
            ContentResolver contentResolver = getContentResolver();
            String scanAction = scanIntent.getAction();
            boolean acceptable;
            if ("android.intent.action.GET_CONTENT".equals(scanAction)
                    || "android.intent.action.PICK".equals(scanAction)) {
                String type = scanIntent.getType();
                acceptable = type == null || type.equals("") || type.contains("*/*") || type.contains("image/*")
                        || type.contains("image/jpeg") || type.contains("application/pdf")
                        || type.contains("application/x-pdf");
            } else if ("android.media.action.IMAGE_CAPTURE".equals(scanAction)) {
                // IMAGE_CAPTURE without an output extra is always accepted. With one, the output
                // must be a content URI that opens for writing or a file URI, its path must have
                // no extension or a JPEG extension, and the type taken from the media query or the
                // intent must be empty or image-compatible.
                if (!scanIntent.hasExtra("output")) {
                    acceptable = true;
                } else {
                    acceptable = false;
                    Uri outputUri = (Uri) scanIntent.getParcelableExtra("output");
                    if (outputUri != null) {
                        String outputScheme = outputUri.getScheme();
                        boolean checkPath = false;
                        String outputPath = null;
                        String outputType = null;
                        if ("content".equals(outputScheme)) {
                            boolean writable;
                            try {
                                // The descriptor is opened in "w" mode only to test that the
                                // output is writable, and it is closed right away. A failure or a
                                // security exception counts as not writable.
                                ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(outputUri, "w");
                                writable = descriptor != null;
                                if (descriptor != null) {
                                    try {
                                        descriptor.close();
                                    } catch (IOException e) {
                                        e.toString();
                                    }
                                }
                            } catch (IOException | SecurityException e) {
                                e.toString();
                                writable = false;
                            }
                            if (writable) {
                                // The projection's first two columns are read as path and MIME
                                // type. Rows come through only when the cursor has a first row
                                // with columns, and the cursor is closed in every case.
                                String[] projection = MediaQueryConstants.PROJECTION;
                                if (projection.length == 0) {
                                    throw new IllegalArgumentException();
                                }
                                String[] columns = null;
                                Cursor cursor = null;
                                try {
                                    cursor = contentResolver.query(outputUri, projection, null, null, null);
                                    if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() != 0) {
                                        String[] values = new String[projection.length];
                                        for (int index = 0; index < projection.length; index++) {
                                            values[index] = cursor.getString(index);
                                        }
                                        columns = values;
                                    }
                                } catch (Exception e) {
                                    e.toString();
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                                String columnPath;
                                String columnType;
                                if (columns != null && columns.length == MediaQueryConstants.PROJECTION.length) {
                                    columnPath = columns[0];
                                    columnType = columns[1];
                                } else {
                                    columnPath = null;
                                    columnType = null;
                                }
                                // A missing or empty path column falls back to the URI's own path,
                                // so the extension check still has something to test.
                                if (columnPath != null && !columnPath.equals("")) {
                                    outputPath = columnPath;
                                } else {
                                    outputPath = outputUri.getPath();
                                }
                                outputType = columnType;
                                checkPath = true;
                            }
                        } else if ("file".equals(outputScheme)) {
                            outputPath = outputUri.getPath();
                            outputType = null;
                            checkPath = true;
                        }
                        if (checkPath && outputPath != null) {
                            String extension = ImageUtil.getFileExtension(outputPath);
                            // For example, an output path ending in ".png" fails this test, so
                            // acceptable stays false and the unsupported message is shown.
                            if (extension == null || extension.isEmpty() || "jpg".equals(extension) || "jpeg".equals(extension)
                                    || "jpe".equals(extension)) {
                                String type;
                                if (outputType != null && !outputType.equals("")) {
                                    type = outputType;
                                } else {
                                    type = scanIntent.getType();
                                }
                                acceptable = type == null || type.equals("") || type.contains("*/*")
                                        || type.contains("image/*") || type.contains("image/jpeg");
                            }
                        }
                    }
                }
            } else {
                acceptable = false;
            }
            // An accepted request opens ScannerMainActivity with request code 1, carrying the
            // setup-flow flag in its misc params. onActivityResult passes the scanner's result
            // straight back to the caller.
            if (acceptable) {
                scanIntent.setClass(this, ScannerMainActivity.class);
                app.menu.PrinterSettings miscParams = getMiscParams(scanIntent);
                miscParams.inSetupFlow = inSetupFlow;
                scanIntent.putExtra("params.MISC", miscParams);
                startActivityForResult(scanIntent, 1);
                return;
            }
            showMessageDialog(null, getString(2131820704));
            return;
        }
        // SEND or VIEW without a usable MIME type cannot be routed.
        if (mimeType == null) {
            showMessageDialog(getString(2131820819), getString(2131821030));
            return;
        }
        if ("text/plain".equals(mimeType)) {
            String text = target.getStringExtra("android.intent.extra.TEXT");
            if (text != null) {
                try {
                    int httpIndex = text.indexOf("http");
                    String url = text;
                    if (httpIndex > 0) {
                        url = text.substring(httpIndex);
                    }
                    int spaceIndex = url.indexOf(" ");
                    if (spaceIndex > 0) {
                        url = url.substring(0, spaceIndex);
                    }
                    new URL(url);
                    if (!url.contains("file://")) {
                        loadWebPage(url);
                        return;
                    }
                    showMessageDialog(getString(2131820819), getString(2131821030));
                    return;
                } catch (Exception e) {
                }
            } else {
                try {
                    throw new Exception("Url is null");
                } catch (Exception e) {
                }
            }
            showMessageDialog(getString(2131820819), getString(2131821030));
            return;
        }
        String imageType;
        if ("image/*".equalsIgnoreCase(mimeType)) {
            imageType = jpegType;
        } else {
            imageType = mimeType;
        }
        // A single shared image is sent through list mode as a one-entry list, taken from
        // EXTRA_STREAM or else from the intent data.
        if (ImageUtil.getImageFormatType(imageType, true) == 1) {
            if (loadTask != null) {
                return;
            }
            ArrayList<Uri> list = new ArrayList<>();
            list.clear();
            Uri streamUri = (Uri) target.getParcelableExtra("android.intent.extra.STREAM");
            if (streamUri == null) {
                streamUri = target.getData();
            }
            list.add(streamUri);
            ProgressDialog dialog = PrinterHelper.createProgressDialog(this, getString(2131820968), true);
            progressDialog = dialog;
            try {
                loadTask = new ImageLoadTask(this, list, 0, dialog, mimeType, null);
                new Thread(loadTask).start();
            } catch (Exception e) {
            }
            EventLogger.logEvent("PhotoShare", 1);
            return;
        }
        // A document URI is looked for in the data, then in EXTRA_STREAM, then as a path given in
        // EXTRA_TEXT. A path that cannot be resolved becomes Uri.EMPTY, which ImageLoadTask
        // reports as an error, and a null result makes loadSingleImage show the error at once.
        if (ImageUtil.getDocumentFormatType(mimeType, true) == 1) {
            Uri documentUri = target.getData();
            if (documentUri == null) {
                documentUri = (Uri) target.getParcelableExtra("android.intent.extra.STREAM");
                if (documentUri == null) {
                    String text = target.getStringExtra("android.intent.extra.TEXT");
                    if (text != null) {
                        ContentResolver contentResolver = getContentResolver();
                        if (ImageUtil.getPathFromUri(text) == null) {
                            documentUri = Uri.EMPTY;
                        } else {
                            try {
                                documentUri = ImageUtil.getUriFromPath(contentResolver, text);
                            } catch (IllegalAccessException e) {
                                documentUri = null;
                            }
                            // When the path lookup returns Uri.EMPTY, a file URI is built from the
                            // text instead. If that throws, the value stays Uri.EMPTY.
                            if (documentUri == Uri.EMPTY) {
                                try {
                                    documentUri = Uri.fromFile(new File(text));
                                } catch (Exception e) {
                                    e.toString();
                                    documentUri = Uri.EMPTY;
                                }
                            }
                        }
                    }
                }
            }
            loadSingleImage(documentUri, mimeType);
            return;
        }
        showMessageDialog(getString(2131820819), getString(2131821030));
    }

    /**
     * Loads a shared web page for capture. It checks the network, switches to the WebView layout,
     * configures the view, shows a cancellable progress dialog and then loads on the UI thread
     * once a background thread has acquired the network. enableSlowWholeDocumentDraw has to come
     * before the layout creates the WebView, so that capturePicture can draw the whole document
     * and not only the visible part.
     */
    public final void loadWebPage(String url) {
        if (url == null) {
            return;
        }
        if (!ImageUtil.isNetworkAvailable(this)) {
            showMessageDialog(getString(2131820979), getString(2131820981));
            return;
        }
        captureTask = null;
        progressPercent = 0;
        WebView.enableSlowWholeDocumentDraw();
        setContentView(2131492962);
        webView = (WebView) findViewById(2131297141);
        webContainer = (FrameLayout) findViewById(2131297144);
        webView.setLongClickable(false);
        webView.setClickable(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        try {
            // Reflection reaches setPluginsEnabled where it still exists. On platforms without it
            // the exception is ignored.
            WebSettings.class.getMethod("setPluginsEnabled", boolean.class).invoke(settings, Boolean.TRUE);
        } catch (Exception e) {
        }
        settings.setPluginState(PluginState.ON);
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(0);
        loadCancelled = false;
        AlertDialog dialog = PrinterHelper.createProgressDialog(this, getString(2131820968), true);
        progressDialog = dialog;
        // Cancelling marks the load as cancelled so that progress callbacks stop, cancels any
        // capture in progress and closes the activity.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                EulaActivity activity = EulaActivity.this;
                activity.loadCancelled = true;
                PageCaptureTask task = activity.captureTask;
                if (task != null) {
                    task.cancel();
                }
                EulaActivity.this.finish();
            }
        });
        progressDialog.show();
        webView.setWebViewClient(new WebViewClient() {
            // Any page load error shows the generic error dialog, which finishes the activity when
            // dismissed.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                EulaActivity activity = EulaActivity.this;
                EulaActivity.showMessage(activity, activity.getString(2131820882),
                        EulaActivity.this.getString(2131820867));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Page progress from 0 to 100 is shown as 0 to 50%. For example, newProgress 60 shows
            // 30%. At 100 the PageCaptureTask is started on its own thread with captureHandler for
            // replies, and pageLoaded is set so that later 100 callbacks start nothing more.
            public void onProgressChanged(WebView view, int newProgress) {
                EulaActivity activity = EulaActivity.this;
                if (activity.loadCancelled) {
                    return;
                }
                if (!activity.pageLoaded) {
                    AlertDialog currentDialog = activity.progressDialog;
                    if (currentDialog != null) {
                        activity.progressPercent = (int) (newProgress * 0.5);
                        StringBuilder builder = new StringBuilder();
                        builder.append(EulaActivity.this.getString(2131820968));
                        builder.append("\n");
                        builder.append(EulaActivity.this.progressPercent);
                        builder.append("%");
                        currentDialog.setMessage(builder.toString());
                        if (newProgress == 100) {
                            EulaActivity host = EulaActivity.this;
                            host.captureTask = new PageCaptureTask(host.getContentResolver(), host.webView,
                                    host.captureHandler, host.getString(2131820867));
                            new Thread(EulaActivity.this.captureTask).start();
                            EulaActivity.this.pageLoaded = true;
                        }
                    }
                }
            }
        });
        // Acquiring the network under the "capture_web_contents_via_internet" tag happens off the
        // UI thread. An interrupt returns without loading. onDestroy releases the same tag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    NetworkBinder.acquireDefault("capture_web_contents_via_internet");
                } catch (InterruptedException e) {
                    return;
                }
                // loadUrl runs on the UI thread, which is where the WebView has to be used.
                // pageLoaded is reset only after the load is issued.
                EulaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EulaActivity.this.webView.loadUrl(url);
                            EulaActivity.this.pageLoaded = false;
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts ImageLoadTask in single-URI mode 1. It is refused while another load exists, and a
     * null URI ends at once with an error dialog.
     */
    public final void loadSingleImage(Uri uri, String mimeType) {
        if (loadTask != null) {
            return;
        }
        if (uri == null) {
            showMessageDialog(getString(2131820819), getString(2131821030));
            return;
        }
        AppConfig.isSupported();
        ProgressDialog dialog = PrinterHelper.createProgressDialog(this, getString(2131820968), true);
        progressDialog = dialog;
        try {
            loadTask = new ImageLoadTask(this, uri, 1, dialog, mimeType);
            new Thread(loadTask).start();
        } catch (Exception e) {
            showMessageDialog(getString(2131820819), getString(2131821030));
        }
    }

    /**
     * Every message dialog closes the activity when dismissed, so each error path shown through
     * here also ends the activity. Any progress dialog still on screen is dismissed first so the
     * two do not stack.
     */
    public final void showMessageDialog(String title, String message) {
        AlertDialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            PrinterHelper.dismissDialogSafely(progressDialog);
            progressDialog = null;
        }
        AlertDialog messageDialog = PrinterHelper.createMessageDialog(this, title, message);
        messageDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EulaActivity.this.finish();
            }
        });
        messageDialog.show();
    }

    /**
     * Hands the deep link to SelectActivity with the referrer code and optional query as extras,
     * then closes this activity.
     */
    public final void openIkkyuSelect(Uri uri, int referrer, String query) {
        Intent intent = new Intent(this, SelectActivity.class);
        intent.setData(uri);
        intent.putExtra("ikkyu.ikkyuReferrer", referrer);
        intent.putExtra("ikkyu.ikkyuQuery", query);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        DeviceInfo printer = new PrinterManager(this).getCurrentPrinter();
        Uri data = getIntent().getData();
        if (data != null) {
            String dataString = data.toString();
            if (dataString != null && dataString.equals("canonij1albumservice://")) {
                EventLogger.logPrinterEvent(printer, SettingsStore.getInstance(), "BackToApricot", 1);
            }
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            setResult(resultCode, data);
            finish();
            return;
        }
        if (requestCode == 3) {
            backFromAlmAgreement = true;
            return;
        }
        // Successful page numbers are forwarded when the print result holds any. For printers that
        // are not PrinterSettings and have none, an empty list is added so the caller still finds
        // the key.
        if (requestCode == 4) {
            DeviceInfo printer = new PrinterManager(this).getCurrentPrinter();
            Intent result = new Intent();
            ArrayList<Integer> successPages = null;
            if (data != null) {
                ArrayList<Integer> pages = data.getIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES");
                if (pages != null && pages.size() != 0) {
                    result.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", pages);
                    successPages = pages;
                }
            }
            if (!(printer instanceof PrinterSettings) && successPages == null) {
                result.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", new ArrayList<>());
            }
            setResult(resultCode, result);
            finish();
            return;
        }
        if (requestCode == 5) {
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses a 32-bit RGBA window surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any launch other than MAIN counts as the setup flow. A data string of exactly
        // "notification_intent" marks a launch from the notification.
        if (!"android.intent.action.MAIN".equals(getIntent().getAction())) {
            inSetupFlow = true;
        }
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null && data.isHierarchical()) {
                "canonij1serviceregistration".equals(String.valueOf(data.getScheme()));
            }
            if ("notification_intent".equals(String.valueOf(getIntent().getData()))) {
                fromNotification = true;
            }
        }
        super.onCreate(savedInstanceState);
        // On a fresh start in the setup flow, the calling package is recorded with dots replaced
        // by underscores, so "com.example.app" is stored as "com_example_app", or "unknown" when
        // there is no caller. On recreation, the two flags saved in onSaveInstanceState are
        // restored instead.
        if (savedInstanceState == null) {
            if (inSetupFlow) {
                SettingsStore store = SettingsStore.getInstance();
                String callingPackage;
                if (getCallingPackage() != null) {
                    callingPackage = getCallingPackage().replace(".", "_");
                } else {
                    callingPackage = "unknown";
                }
                store.putTypedString("CallFromOtherApp", callingPackage, 1);
            }
        } else {
            backFromAlmAgreement = savedInstanceState.getBoolean("key.back_from_alm_agreement_screen");
            locationDialogShown = savedInstanceState.getBoolean("key.showed_enable_location_dialog");
        }
        // The view model's two live events are observed for the life of this activity, with the
        // observers given a reference to it.
        DialogViewModel model = new ViewModelProvider(this).get(DialogViewModel.class);
        viewModel = model;
        model.firstEvent.observe(this, new EulaReadyObserver(this));
        viewModel.secondEvent.observe(this, new FinishObserver(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onDestroy() {
        WebView view = webView;
        if (view != null) {
            FrameLayout container = webContainer;
            if (container != null) {
                container.removeView(view);
                webView.clearCache(true);
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                NetworkBinder.releaseDefault("capture_web_contents_via_internet");
            }
        }
        PageCaptureTask task = captureTask;
        if (task != null) {
            task.cancel();
            captureTask = null;
        }
        ImageLoadTask imageTask = loadTask;
        if (imageTask != null) {
            imageTask.cancelled = true;
        }
        AlertDialog dialog = progressDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                PrinterHelper.dismissDialogSafely(progressDialog);
                progressDialog = null;
            }
            progressDialog = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once finishRequested is set, resuming only stops background work and skips the license
        // and routing steps.
        if (finishRequested) {
            PageCaptureTask task = captureTask;
            if (task != null) {
                task.cancel();
                captureTask = null;
            }
            ImageLoadTask imageTask = loadTask;
            if (imageTask != null) {
                imageTask.cancelled = true;
            }
            return;
        }
        // Acceptance is kept in the "eula" preferences under a versioned key, so a new key makes
        // users accept again. Until it is there, the license layout is shown with accept and
        // reject handlers.
        if (getSharedPreferences("eula", 0).getBoolean("eula.accepted.2020.1", false)) {
            proceedAfterEula();
            return;
        }
        setContentView(2131492904);
        TextView acceptView = (TextView) findViewById(2131296557);
        acceptView.setOnClickListener(new EulaAcceptClickListener(this));
        TextView rejectView = (TextView) findViewById(2131296558);
        rejectView.setOnClickListener(new EulaRejectClickListener(this));
        TextView eulaTextView = (TextView) findViewById(2131297053);
        String eulaText = RawResourceReader.readRawResource(this, getString(2131820599));
        // When the license text reads back empty, both buttons are disabled, so acceptance without
        // visible text is impossible.
        if ("".equals(eulaText)) {
            acceptView.setEnabled(false);
            rejectView.setEnabled(false);
            return;
        }
        eulaTextView.setText(eulaText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are saved so that recreation neither repeats the location prompt nor forgets
        // the ALM agreement result.
        outState.putBoolean("key.back_from_alm_agreement_screen", backFromAlmAgreement);
        outState.putBoolean("key.showed_enable_location_dialog", locationDialogShown);
    }

    /**
     * Prepares shared images on a worker thread. Mode 1 prepares one URI and posts
     * PrintLaunchTask. Mode 0 filters and prepares a list and posts PrintRouteTask with
     * ImageItems. Constructors show the progress dialog and wire cancellation, so they must run on
     * the UI thread, and every later UI effect is posted through mainHandler.
     */
    public class ImageLoadTask implements Runnable {
        public AlertDialog dialog = null;
        public int mode;
        /**
         * Set from outside (the dialog cancel listener, onDestroy, onResume). The list loop checks
         * it after each item.
         */
        public boolean cancelled = false;
        public ContentResolver resolver = EulaActivity.this.getContentResolver();
        public List<Uri> uris = null;
        public Uri singleUri = null;
        /**
         * Prepared URIs in input order. Entries that prepareImageUri returns as Uri.EMPTY are left
         * out.
         */
        public List<Uri> resultUris = new ArrayList<>();
        public Uri resolvedUri = null;
        public EulaActivity hostActivity = null;
        public String mimeType = null;
        public int totalCount = 0;
        public String sourceUrl;

        /**
         * Single-URI constructor used with mode 1. It leaves uris null and sourceUrl null.
         */
        public ImageLoadTask(EulaActivity hostActivity, Uri singleUri, int mode, AlertDialog dialog, String mimeType) {
            this.mimeType = mimeType;
            this.hostActivity = hostActivity;
            this.singleUri = singleUri;
            sourceUrl = null;
            cancelled = false;
            this.mode = mode;
            this.dialog = dialog;
            dialog.setOnCancelListener(new CancelFlagListener(this));
            dialog.show();
        }

        /**
         * List constructor. A null list throws so that the caller's catch shows an error instead
         * of starting a thread.
         */
        public ImageLoadTask(EulaActivity hostActivity, List<Uri> uris, int mode, AlertDialog dialog, String mimeType,
                             String sourceUrl) throws Exception {
            if (uris == null) {
                throw new Exception();
            }
            this.mimeType = mimeType;
            this.hostActivity = hostActivity;
            this.uris = uris;
            this.sourceUrl = sourceUrl;
            cancelled = false;
            this.mode = mode;
            this.dialog = dialog;
            dialog.setOnCancelListener(new CancelFlagListener(this));
            dialog.show();
        }

        /**
         * Errors are found on the worker thread, so the dialog is posted to the main thread.
         * Dismissing it finishes the activity.
         */
        public final void showError(String title, String message) {
            OnDismissListener dismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    EulaActivity.this.finish();
                }
            };
            EulaActivity.this.mainHandler.post(new ErrorDialogTask(this, title, message, dismissListener));
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            cancelled = false;
            // Both modes stop with the network error message when no network is available.
            if (!ImageUtil.isNetworkAvailable(hostActivity)) {
                showError(EulaActivity.this.getString(2131820979), EulaActivity.this.getString(2131820981));
                return;
            }
            if (cancelled) {
                EulaActivity.this.mainHandler.post(new FinishTask(this));
                return;
            }
            if (mode == 1) {
                try {
                    // Uri.EMPTY is the marker for an unresolved document path, compared by
                    // identity, and the same marker from prepareImageUri means preparation failed.
                    if (singleUri == Uri.EMPTY) {
                        showError(EulaActivity.this.getString(2131820819), EulaActivity.this.getString(2131821030));
                        return;
                    }
                    Uri uri = ImageUtil.prepareImageUri(resolver, singleUri, mimeType);
                    resolvedUri = uri;
                    if (uri == Uri.EMPTY) {
                        showError(EulaActivity.this.getString(2131820819), EulaActivity.this.getString(2131821030));
                        return;
                    }
                    EulaActivity.this.mainHandler.post(new PrintLaunchTask(this));
                } catch (Exception e) {
                    e.toString();
                    showError(EulaActivity.this.getString(2131820819), EulaActivity.this.getString(2131821030));
                }
                return;
            }
            // Tracks URIs that prepareImageUri created, which are the ones whose string differs
            // from the input. They are deleted when an exception or a cancellation ends the loop.
            ArrayList<Uri> createdUris = new ArrayList<>();
            try {
                createdUris = new ArrayList<>();
                createdUris.clear();
                if (uris.size() < 1) {
                    showError(EulaActivity.this.getString(2131820819), EulaActivity.this.getString(2131821030));
                    return;
                }
                totalCount = uris.size();
                // Drops every entry that is not a supported image.
                int index = 0;
                while (index < uris.size()) {
                    String fileName = ImageUtil.getFileName(EulaActivity.this.getContentResolver(), uris.get(index));
                    int imageType;
                    if (fileName == null) {
                        imageType = 0;
                    } else {
                        imageType = ImageUtil.getImageFormatType(ImageUtil.getFileExtension(fileName), false);
                    }
                    if (imageType != 1) {
                        if (imageType != 0) {
                            uris.remove(index);
                            continue;
                        }
                        String type = mimeType;
                        if ("image/*".equalsIgnoreCase(type)) {
                            type = "image/jpeg";
                        }
                        if (ImageUtil.getImageFormatType(type, true) != 1) {
                            uris.remove(index);
                            continue;
                        }
                    }
                    index++;
                }
                resultUris.clear();
                int position = 0;
                while (true) {
                    // Once every entry has been processed, an empty result is an error. Otherwise
                    // the prepared URIs are wrapped as ImageItems and handed to PrintRouteTask,
                    // and this path returns without deleting the created copies.
                    if (position >= uris.size()) {
                        if (resultUris.size() < 1) {
                            showError(EulaActivity.this.getString(2131820819), EulaActivity.this.getString(2131821030));
                            return;
                        }
                        List<Uri> results = resultUris;
                        ArrayList<ImageItem> items;
                        if (results == null) {
                            items = null;
                        } else {
                            items = new ArrayList<>();
                            Iterator<Uri> iterator = results.iterator();
                            while (iterator.hasNext()) {
                                items.add(new ImageItem(iterator.next()));
                            }
                        }
                        EulaActivity.this.mainHandler.post(new PrintRouteTask(this, items));
                        return;
                    }
                    Uri uri = ImageUtil.prepareImageUri(resolver, uris.get(position), mimeType);
                    if (uri != Uri.EMPTY) {
                        resultUris.add(uri);
                        if (!uri.toString().equals(uris.get(position).toString())) {
                            createdUris.add(uri);
                        }
                    }
                    // Cancellation after any item leaves the loop early, so cleanup below deletes
                    // the created copies and FinishTask is posted.
                    if (cancelled) {
                        break;
                    }
                    position++;
                }
            } catch (Exception e) {
                e.toString();
                try {
                    if (createdUris.size() > 0) {
                        ImageUtil.deleteUris(createdUris, EulaActivity.this.getContentResolver());
                    }
                } catch (Exception deleteError) {
                    deleteError.toString();
                }
                showError(EulaActivity.this.getString(2131820819), EulaActivity.this.getString(2131821030));
                return;
            }
            try {
                if (createdUris.size() > 0) {
                    ImageUtil.deleteUris(createdUris, EulaActivity.this.getContentResolver());
                }
            } catch (Exception e) {
                e.toString();
            }
            try {
                EulaActivity.this.mainHandler.post(new FinishTask(this));
            } catch (Exception e) {
                e.toString();
            }
        }
    }
}
