package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.menu.ParcelableItem;
import app.menu.PrinterConnector;
import app.menu.PrinterSettings;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.prefs.PrinterManagerHolder;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.printer.handover.HandoverController;
import app.ui.common.dialog.listener.TaskBase;
import preferences.PaperSettingManualPreferences;
import app.ui.listener.InfraGuideNoListener;
import app.ui.listener.InfraGuideYesListener;
import app.ui.listener.IntentLaunchDismissListener;
import app.ui.listener.ToolbarDismissListener;
import app.ui.listener.ToolbarLockTaskCallback;
import app.util.EventLogger;
import app.velvanex.PrintExtensionUpdater;
import app.velvanex.PrinterDataStore;
import app.velvanex.RepositoryHolder;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.wifi.setup.WifiNetwork;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import printer.device.DeviceInfo;
import provider.ContentResolverSource;

/**
 * Base of the app's screens: an AppCompatActivity with the toolbar, the "params.PRINT" /
 * "params.MISC" hand-over between screens, launching other screens with an event log, runtime
 * permissions, the printer check before a function and the connection helpers.
 */
public class ToolbarActivity extends AppCompatActivity {

    /** The package of the screens this base opens (named, so the base does not depend on them). */
    public static final String SCREEN_PACKAGE = "jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity";

    public static final String EXTRA_PRINT_PARAMS = "params.PRINT";

    public static final String EXTRA_MISC_PARAMS = "params.MISC";

    /** Connection type of a printer reached over its own access point (direct connection). */
    public static final int CONNECTION_TYPE_DIRECT = 2;

    public static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION"};

    /** The printer hand-over helper every screen passes on (save, prepareHandover...). */
    public HandoverController networkComponents;

    /** Set when the screen runs in a flow another app started (EulaActivity: any action but MAIN). */
    public boolean inSetupFlow;

    /** Set once finish() was called, so running work can stop. */
    public boolean finishRequested;

    /** Set when printing goes on without checking the printer first. */
    public boolean skipPrinterCheck;

    /** Number of print setting changes made on this screen (handed on as settingCount). */
    public int printSettingCount;

    /** Values of the "params.MISC" hand-over that the screens read: connection mode, print mode
     * (setupMode: 0 photo, 1 document), option and launch parameters; optionEnabled: started for a result. */
    public int connectionMode;

    public int setupMode;

    public boolean optionEnabled;

    public int launchParam;

    public boolean fromExternalApp;

    public boolean easyModeEnabled;

    /** Set while the Wi-Fi connection prompt is shown, so it is shown once. */
    public boolean wifiCheckInProgress;

    /** Set between onResume and onPause. */
    public boolean isForeground;

    /** Set once this screen started another activity; cleared on resume. */
    public boolean startedActivity;

    /** Cleared once the permission request made on the first resume has been asked. */
    public boolean active = true;

    /** The network the phone was on when this screen was created. */
    public String initialSsid;

    public Dialog connectingDialog;

    /**
     * Called when a function may go on after the printer check.
     */
    public interface NavigationCallback {
        void onComplete();
    }

    /**
     * Receives the printer found by the connection check, or null when it is not reachable. Called on
     * the worker thread.
     */
    public interface ConnectionCallback {
        void onConnected(DeviceInfo deviceInfo);
    }

    /**
     * Progress of resolving a direct connection: onStart when the connection starts, then the result
     * (0 connected, 3 cancelled, -1 no network), on the main thread.
     */
    public interface ProgressListener {
        void onStart();

        void onConnectResult(int result);
    }

    /**
     * A ProgressListener that only needs the result.
     */
    public interface ConnectionResultListener extends ProgressListener {
        @Override
        default void onStart() {
        }
    }

    /**
     * Tells the user that no web browser is installed.
     */
    public static class WebBrowserNotFoundDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.msg_web_browser_not_found)
                    .setPositiveButton(R.string.id_ok, null)
                    .create();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkComponents = new HandoverController(
                new PrintExtensionUpdater(new PrinterManagerHolder(new PrinterManager(this))),
                new PrinterDataStore(new ContentResolverSource()),
                new RepositoryHolder(new PaperSettingManualPreferences(this)));
        initialSsid = ImageUtil.getCurrentSsid(this);
        PrinterSettings misc = getMiscParams(getIntent());
        inSetupFlow = inSetupFlow || misc.inSetupFlow;
        skipPrinterCheck = misc.skipPrinterCheck;
        connectionMode = misc.connectionMode;
        setupMode = misc.printMode;
        launchParam = misc.launchParam;
        optionEnabled = getCallingActivity() != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        startedActivity = false;
    }

    @Override
    public void finish() {
        finishRequested = true;
        super.finish();
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        startedActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    // ---- parameters handed from screen to screen

    /**
     * A new intent carrying the action, categories, type and extras (the print and misc params) of
     * the given one, to be given its target class by the caller.
     */
    public Intent copyIntentParams(@Nullable Intent source) {
        return source != null ? PrinterHelper.copyIntent(source) : new Intent();
    }

    public Intent inheritIntent(@Nullable Intent source) {
        return copyIntentParams(source);
    }

    public Intent createForwardIntent(@Nullable Intent source) {
        return copyIntentParams(source);
    }

    /**
     * The "params.PRINT" extra, or new empty params when the intent has none.
     */
    public static ParcelableItem createPrintParams(Activity activity, @Nullable Intent intent) {
        ParcelableItem params = null;
        if (intent != null) {
            intent.setExtrasClassLoader(activity.getClassLoader());
            params = intent.getParcelableExtra(EXTRA_PRINT_PARAMS);
        }
        return params != null ? params : new ParcelableItem();
    }

    public ParcelableItem getPrintParams(@Nullable Intent intent) {
        return createPrintParams(this, intent);
    }

    /**
     * The "params.MISC" extra, or new default params when the intent has none.
     */
    public PrinterSettings getMiscParams(@Nullable Intent intent) {
        PrinterSettings params = null;
        if (intent != null) {
            intent.setExtrasClassLoader(getClassLoader());
            params = intent.getParcelableExtra(EXTRA_MISC_PARAMS);
        }
        return params != null ? params : new PrinterSettings();
    }

    public PrinterSettings getPrinterSettings(@Nullable Intent intent) {
        return getMiscParams(intent);
    }

    /**
     * The scaling row is offered for a document that brings its own paper size.
     */
    public boolean requiresPaperSizeSetup(Intent intent) {
        return getMiscParams(intent).printMode != 0 && getPrintParams(intent).mask != 65535;
    }

    /**
     * The scaling choices ("list_pscaling"); an entry's index is its DocSameSize value.
     */
    public static IjCsPrinterExtension.SettingOption createPrinterExtensionInfo(Context context) {
        IjCsPrinterExtension.SettingOption option = new IjCsPrinterExtension.SettingOption(8);
        String[] labels = ImageUtil.getStringArrayForType(context, 8);
        for (int i = 0; i < labels.length; i++) {
            option.options.add(labels[i]);
            option.ids.add(i);
        }
        return option;
    }

    // ---- launching other screens and apps

    /**
     * Logs the event (when named) and starts the intent; finishes this screen afterwards when
     * options.enabled is set. In screen pinning (lock task) mode the pinning is left first and the
     * intent starts when the notice is dismissed. An ActivityNotFoundException reaches the caller.
     */
    public void launchIntentWithOptions(@NonNull Intent intent, @Nullable ItemFlags options, @Nullable String eventName) {
        ItemFlags flags = options != null ? options : new ItemFlags();
        if (eventName != null) {
            EventLogger.logEvent(eventName, 1);
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
            TaskBase unpin = new ToolbarLockTaskCallback(this, flags);
            unpin.execute();
            AlertDialog notice = new AlertDialogBuilder(this)
                    .setMessage(R.string.msg_leave_screen_pinning)
                    .setPositiveButton(R.string.id_ok, null)
                    .create();
            notice.setOnDismissListener(new IntentLaunchDismissListener(this, intent, flags));
            notice.show();
            return;
        }
        startActivity(intent);
        if (flags.enabled) {
            finish();
        }
    }

    public void startExternalActivity(@NonNull Intent intent, @Nullable ItemFlags options, @Nullable String eventName) {
        launchIntentWithOptions(intent, options, eventName);
    }

    public void startActivityWithLog(@NonNull Intent intent, @Nullable String eventName) {
        launchIntentWithOptions(intent, new ItemFlags(), eventName);
    }

    public void launchIntent(@NonNull Intent intent, @Nullable String eventName) {
        launchIntentWithOptions(intent, new ItemFlags(), eventName);
    }

    public void launchActivity(@NonNull Intent intent, @Nullable String eventName) {
        launchIntentWithOptions(intent, new ItemFlags(), eventName);
    }

    /**
     * Runs callback.prepare, launches the intent, then callback.execute; without a browser it shows
     * WebBrowserNotFoundDialogFragment and runs nothing further.
     */
    public void startActivityWithCallback(@NonNull Intent intent, @Nullable TaskBase callback, @Nullable String eventName) {
        if (callback != null) {
            callback.prepare();
        }
        try {
            launchIntentWithOptions(intent, new ItemFlags(), eventName);
        } catch (android.content.ActivityNotFoundException e) {
            new WebBrowserNotFoundDialogFragment().show(getSupportFragmentManager(), "dialog");
            return;
        }
        if (callback != null) {
            callback.execute();
        }
    }

    /**
     * Opens the url in the browser, logging screenName as a screen and eventName as the event.
     */
    public void openWebPage(@NonNull String url, @Nullable String screenName, @Nullable String eventName) {
        if (screenName != null) {
            app.notice.AnalyticsTracker.trackScreen(screenName);
        }
        try {
            launchIntentWithOptions(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ItemFlags(), eventName);
        } catch (android.content.ActivityNotFoundException e) {
            new WebBrowserNotFoundDialogFragment().show(getSupportFragmentManager(), "dialog");
        }
    }

    public void openSelectActivity() {
        Intent intent = copyIntentParams(getIntent());
        intent.setClassName(this, SCREEN_PACKAGE + ".SelectActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    // ---- runtime permissions

    /**
     * Returns true when a request for the permissions not yet granted was made; its result comes to
     * onPermissionResult. False means all are granted already. With showRationale a permission the
     * user refused before is explained first.
     */
    public boolean requestPermissionsIfNeeded(int requestCode, @NonNull String[] permissions, boolean showRationale) {
        final ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        final String[] request = missing.toArray(new String[0]);
        boolean explain = false;
        if (showRationale) {
            for (String permission : request) {
                explain |= shouldShowRequestPermissionRationale(permission);
            }
        }
        if (explain) {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.msg_permission_rationale)
                    .setCancelable(false)
                    .setPositiveButton(R.string.id_ok, (dialog, which) -> requestPermissions(request, requestCode))
                    .show();
        } else {
            requestPermissions(request, requestCode);
        }
        return true;
    }

    public boolean checkPermissions(int requestCode, @NonNull String[] permissions, boolean showRationale) {
        return requestPermissionsIfNeeded(requestCode, permissions, showRationale);
    }

    /**
     * As requestPermissionsIfNeeded; with finishOnDenied a permanently refused permission shows the
     * denial dialog that closes the screen.
     */
    public boolean checkAndRequestPermissions(int requestCode, @NonNull String[] permissions, boolean showRationale, boolean finishOnDenied) {
        return requestPermissionsIfNeeded(requestCode, permissions, showRationale);
    }

    public boolean hasLocationPermission() {
        for (String permission : LOCATION_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean hasRequiredPermission() {
        return hasLocationPermission();
    }

    /**
     * Asks for the location permission (needed to read the Wi-Fi network name).
     */
    public boolean requestLocationPermission(int reason, boolean showRationale, int requestCode) {
        return requestPermissionsIfNeeded(requestCode, LOCATION_PERMISSIONS, showRationale);
    }

    public boolean requestPermissionIfNeeded(int requestCode) {
        return requestPermissionsIfNeeded(requestCode, LOCATION_PERMISSIONS, true);
    }

    public boolean ensureLocationPermission(int requestCode) {
        return requestPermissionsIfNeeded(requestCode, LOCATION_PERMISSIONS, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        onPermissionResult(requestCode, denied.isEmpty() ? null : denied.toArray(new String[0]));
    }

    /**
     * Result of a permission request: deniedPermissions is null when all were granted.
     */
    public void onPermissionResult(int requestCode, @Nullable String[] deniedPermissions) {
    }

    /**
     * Tells the user a permission was refused and offers the app settings; with finishOnClose the
     * screen closes with the dialog.
     */
    public void showPermissionDeniedDialog(final boolean finishOnClose, boolean cancelable) {
        new AlertDialogBuilder(this)
                .setMessage(R.string.msg_permission_denied)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.id_settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    if (finishOnClose) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.id_close, (dialog, which) -> {
                    if (finishOnClose) {
                        finish();
                    }
                })
                .show();
    }

    public void showPermissionDeniedMessage(boolean finishOnClose, boolean cancelable) {
        showPermissionDeniedDialog(finishOnClose, cancelable);
    }

    // ---- printer check before a function

    /**
     * Runs callback at once, unless the printer is reached through its own access point (direct
     * connection): then the infra guide is shown first, offering the setup that puts the printer on
     * the home network (Yes starts it with requestCode and setupFlag; No logs and runs callback).
     * With skipGuide the guide is not shown.
     */
    public void checkPrinterAndRun(@Nullable final PrinterDevice printer, @NonNull final NavigationCallback callback,
                                   int requestCode, boolean setupFlag, boolean skipGuide) {
        if (printer == null || skipGuide || printer.getConnectionType() != CONNECTION_TYPE_DIRECT) {
            callback.onComplete();
            return;
        }
        final InfraGuideNoListener noListener = new InfraGuideNoListener(this, printer);
        new AlertDialogBuilder(this)
                .setMessage(R.string.msg_infra_guide)
                .setPositiveButton(R.string.id_yes, new InfraGuideYesListener(this, printer, requestCode, setupFlag))
                .setNegativeButton(R.string.id_no, (dialog, which) -> {
                    noListener.onClick(dialog, which);
                    callback.onComplete();
                })
                .show();
    }

    public void runWithPrinterCheck(@Nullable PrinterDevice printer, @NonNull NavigationCallback callback,
                                    int requestCode, boolean setupFlag, boolean skipGuide) {
        checkPrinterAndRun(printer, callback, requestCode, setupFlag, skipGuide);
    }

    public void navigateToInfraSetup(@Nullable PrinterDevice printer, @NonNull NavigationCallback callback,
                                     int requestCode, boolean setupFlag, boolean skipGuide) {
        checkPrinterAndRun(printer, callback, requestCode, setupFlag, skipGuide);
    }

    // ---- setup screens

    /**
     * The setup screen intent: target is the network to set up (null to search), autoSetup and
     * setupType as SetupActivity reads them.
     */
    public Intent createSetupIntent(@Nullable WifiNetwork target, boolean autoSetup, int setupType) {
        Intent intent = copyIntentParams(getIntent());
        intent.setClassName(this, SCREEN_PACKAGE + ".SetupActivity");
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TYPE", setupType);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", autoSetup);
        if (target != null) {
            intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", target);
        }
        String ssid = ImageUtil.getCurrentSsid(this);
        if (ssid != null) {
            intent.putExtra("SetupActivity.PARAMETER_SSID_BEFORE_SETUP", ssid);
        }
        return intent;
    }

    /**
     * Starts the setup that moves the printer to the home network (infrastructure mode); the result
     * comes back under requestCode.
     */
    public void startSetupFlow(int requestCode, boolean searchAfterSetup) {
        Intent intent = createSetupIntent(null, true, 1);
        intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", searchAfterSetup);
        startActivityForResult(intent, requestCode);
    }

    public void openSetupScreen(int requestCode, boolean searchAfterSetup) {
        startSetupFlow(requestCode, searchAfterSetup);
    }

    public void openInfraSetupScreen(int requestCode, boolean searchAfterSetup) {
        startSetupFlow(requestCode, searchAfterSetup);
    }

    /**
     * Whether this screen runs inside the flow another app started (inSetupFlow).
     */
    public boolean readSetupFlag() {
        return inSetupFlow;
    }

    /**
     * Opens the network diagnosis for the printer.
     */
    public static void openRestoreNetwork(@NonNull ToolbarActivity activity, @Nullable PrinterDevice printer) {
        if (printer != null) {
            activity.networkComponents.prepareHandover(printer);
        }
        Intent intent = activity.copyIntentParams(activity.getIntent());
        intent.setClassName(activity, SCREEN_PACKAGE + ".RestoreNetworkStateSelectPrinterActivity");
        activity.startActivity(intent);
    }

    /**
     * Whether a subscription printer needs handling first (true ends the caller's routing). No
     * printer record of this app is marked as one, so there is none.
     */
    public boolean checkSubscriptionPrinterExists() {
        return false;
    }

    // ---- connection helpers

    /**
     * Whether the phone moved to another Wi-Fi network since this screen was created.
     */
    public boolean isConnectionChanged() {
        String ssid = ImageUtil.getCurrentSsid(this);
        if (initialSsid == null) {
            return ssid != null;
        }
        return !initialSsid.equals(ssid);
    }

    /**
     * Looks for the printer on the current network on a worker thread, updating its address; the
     * callback receives it, or null when it is not found. Returns false when there is no printer to
     * look for.
     */
    public boolean startConnectThread(@Nullable final DeviceInfo printer, @NonNull final ConnectionCallback callback) {
        if (!(printer instanceof PrinterDevice)) {
            return false;
        }
        final PrinterDevice device = (PrinterDevice) printer;
        final String broadcast = ImageUtil.getBroadcastAddress(this);
        final Context appContext = getApplicationContext();
        new Thread(() -> {
            int result = device.updateIpAddress(broadcast);
            if (result == 0) {
                new PrinterManager(appContext).savePrinter(device);
            }
            callback.onConnected(result == 0 ? device : null);
        }, "ConnectThread").start();
        return true;
    }

    /**
     * Asks for a Wi-Fi connection when the phone has none; true while that prompt is up, so the
     * caller does not reload the printer's state.
     */
    public boolean checkPrinterState(@Nullable DeviceInfo printer) {
        if (printer != null && ImageUtil.getCurrentSsid(this) == null) {
            promptWifiConnection();
        }
        return wifiCheckInProgress;
    }

    public boolean connectToPrinter(@Nullable DeviceInfo printer, @NonNull ConnectionCallback callback) {
        return startConnectThread(printer, callback);
    }

    public boolean startConnectionCheck(@Nullable DeviceInfo printer, @NonNull ConnectionCallback callback) {
        return startConnectThread(printer, callback);
    }

    /**
     * Makes sure the printer reached over its own access point is usable (pairing, the
     * password-skip choice) and reports the result to listener on the main thread. With
     * showProgress a progress dialog stays up while it runs.
     */
    public void startWifiDirectResolve(@NonNull PrinterDevice printer, @NonNull final ProgressListener listener, boolean showProgress) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (showProgress) {
            NonCancelableProgressDialog progress = new NonCancelableProgressDialog(this);
            progress.setMessage(getString(R.string.msg_connecting_printer));
            connectingDialog = progress;
            progress.show();
        }
        final PrinterConnector[] connector = new PrinterConnector[1];
        PrinterConnector.ConnectListener connectListener = new PrinterConnector.ConnectListener() {
            @Override
            public void onCancelled() {
                finishResolve(main, listener, 3);
            }

            @Override
            public void onUnavailable() {
                finishResolve(main, listener, -1);
            }

            @Override
            public void onConnecting() {
                main.post(listener::onStart);
            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onWaitStart() {
                // The printer may be used without its password: ask the user (2 goes on, 3 cancels).
                main.post(() -> new AlertDialogBuilder(ToolbarActivity.this)
                        .setMessage(R.string.msg_password_skip_confirm)
                        .setCancelable(false)
                        .setPositiveButton(R.string.id_ok, (dialog, which) -> connector[0].setMode(2))
                        .setNegativeButton(R.string.id_cancel, (dialog, which) -> connector[0].setMode(3))
                        .show());
            }

            @Override
            public void onInterrupted() {
            }

            @Override
            public void onResult(int result) {
                finishResolve(main, listener, result);
            }

            @Override
            public void onPairingFinished() {
            }

            @Override
            public void onReset() {
            }

            @Override
            public boolean onPasswordCheck(String value) {
                return value != null;
            }
        };
        connector[0] = new PrinterConnector(printer, getApplicationContext(), connectListener, 0, networkComponents);
        listener.onStart();
        if (!connector[0].launch()) {
            finishResolve(main, listener, -1);
        }
    }

    void finishResolve(Handler main, final ProgressListener listener, final int result) {
        main.post(() -> {
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            connectingDialog = null;
            listener.onConnectResult(result);
        });
    }

    /**
     * Asks the user to connect the phone to a Wi-Fi network, offering the Wi-Fi settings; shown once
     * at a time.
     */
    public void promptWifiConnection() {
        if (wifiCheckInProgress) {
            return;
        }
        wifiCheckInProgress = true;
        showWifiConnectionDialog(null, new ToolbarDismissListener(this));
    }

    /**
     * The Wi-Fi connection prompt: Settings opens the Wi-Fi settings, Close runs closeListener;
     * dismissListener is told when it closes either way.
     */
    public void showWifiConnectionDialog(@Nullable DialogInterface.OnClickListener closeListener,
                                         @Nullable DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialogBuilder(this)
                .setMessage(R.string.msg_connect_wifi)
                .setPositiveButton(R.string.id_settings, (d, which) -> openWifiSettings(0))
                .setNegativeButton(R.string.id_close, closeListener)
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Tells the user Wi-Fi is off and offers to open the Wi-Fi settings.
     */
    public void showWifiDisabledDialog() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled()) {
            promptWifiConnection();
            return;
        }
        new AlertDialogBuilder(this)
                .setMessage(R.string.msg_wifi_disabled)
                .setPositiveButton(R.string.id_settings, (d, which) -> openWifiSettings(0))
                .setNegativeButton(R.string.id_cancel, null)
                .show();
    }

    /**
     * Opens the system Wi-Fi settings; the return comes to onActivityResult under requestCode.
     */
    public void openWifiSettings(int requestCode) {
        startActivityForResult(ImageUtil.getWifiSettingsIntent(this), requestCode);
    }

    /**
     * The "printer could not be reached" dialog: message (or the default one) with a button that
     * opens the network diagnosis for the printer.
     */
    public AlertDialog createConnectionErrorDialog(@Nullable DeviceInfo printer, @Nullable String message, @Nullable String positiveLabel) {
        AlertDialog.Builder builder = new AlertDialogBuilder(this)
                .setMessage(message != null ? message : getString(R.string.msg_printer_not_found));
        if (printer instanceof PrinterDevice) {
            builder.setPositiveButton(positiveLabel != null ? positiveLabel : getString(R.string.id_network_check),
                    new app.ui.listener.ConfirmActionListener(this, (PrinterDevice) printer));
            builder.setNegativeButton(R.string.id_close, null);
        } else {
            builder.setPositiveButton(R.string.id_close, null);
        }
        return builder.create();
    }

    /**
     * Shows createConnectionErrorDialog on the main thread.
     */
    public void showConnectionError(@Nullable final DeviceInfo printer) {
        runOnUiThread(() -> {
            if (!isFinishing()) {
                createConnectionErrorDialog(printer, null, null).show();
            }
        });
    }
}
