/*
 * Presenter for the wireless printer setup screens: it answers view events and activity results,
 * stores the user's choices as counters in SettingsStore, and drives a SetupWorker kept in
 * sessionHolder. startConnection needs a non-null setupDevice. It builds the worker through
 * createSessionConnector, takes the exclusive flag, schedules the processing dialog, and for a
 * type 0 device calls connectAp and enters direct mode. The worker reports back through a
 * ControllerCallback that lists access points, reports failure or completes setup. cancelSession
 * ends a running worker, and the stopped and directMode flags carry that outcome into later calls.
 */
package app.printer.setup;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.EventLogger;
import app.campaign.CampaignNotifier;
import app.device.network.ConnectionTypeHelper;
import app.gallery.ConverterSession;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.printer.handover.HandoverController;
import h.a.a.b.a.c.y.printerregistration.PrinterRegistrar;
import app.menu.WifiSetupListener;
import app.setup.wifi.ApDetectSearch;
import app.ui.contract.RemotePresenter;
import app.ui.contract.RemoteView;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import printer.wifi.setup.ApInfo;
import printer.wifi.setup.SetupWorker;
import printer.wifi.setup.WifiNetwork;

public class SetupController extends RemotePresenter {
    /**
     * Null after detachView; the handlers below call it without a null check, so they need an
     * attached view.
     */
    public RemoteView view;
    public final ApDetectSearch ssidDetector;
    /**
     * Owns the current SetupWorker; createSessionConnector, startConnection and cancelSession
     * touch that worker under sessionHolder.lock.
     */
    public final app.setup.wifi.SetupController sessionHolder;
    public final PrinterRegistrar printerRegistrar;
    public SettingsStore logger;
    public String wifiSsid;
    public final Context context;
    public String deviceName;
    public boolean autoMode;
    /**
     * 0 pairs with the CablelessExecInfra counter and 1 with CablelessExecAP; in auto mode,
     * startConnection turns -1 into 0.
     */
    public int connectType;
    /**
     * Fixed at construction; showNextScreen throws if this is true but setupDevice has since
     * become null.
     */
    public final boolean hasSetupDevice;
    public final boolean autoStart;
    @Nullable
    public WifiNetwork setupDevice;
    /**
     * Set by startConnection to whether the device type is non-zero, and passed to every
     * processing dialog.
     */
    public boolean apMode;
    /**
     * While set, startConnection returns at once and onWifiStep shows the processing dialog
     * instead of starting a connection.
     */
    public boolean directMode;
    /**
     * While connecting or retrying is set, onPause leaves the session alone, and the next onResume
     * clears the flag and notifies the worker's latch.
     */
    public boolean connecting;
    public String ssid;
    public HandoverController settingsInfo;
    public boolean retryAllowed;
    public boolean retrying;
    public String password;
    public int setupMode;
    public ApInfo[] setupDevices;
    /**
     * Set only when cancelSession actually cancels a run and cleared by startConnection; worker
     * callbacks are dropped while it is set.
     */
    public boolean stopped;
    public CampaignNotifier listener;

    /**
     * Starts at -1, so it must index setupDevices before connectWithoutPassword or
     * onPasswordResult read the array.
     */
    public int selectedIndex;
    public int lastPosition;

    public SetupController(
        int mode,
        boolean auto,
        int connType,
        @Nullable WifiNetwork wifiNetwork,
        boolean startImmediately,
        @Nullable String ssid,
        @Nullable CampaignNotifier campaignListener,
        @NonNull HandoverController settingsInfo
    ) {
        ssidDetector = new ApDetectSearch();
        sessionHolder = new app.setup.wifi.SetupController();
        printerRegistrar = new PrinterRegistrar();
        selectedIndex = -1;
        lastPosition = -1;
        new Handler(Looper.getMainLooper());
        setupMode = mode;
        autoMode = auto;
        connectType = connType;
        setupDevice = wifiNetwork;
        hasSetupDevice = wifiNetwork != null;
        autoStart = startImmediately;
        context = MyApplication.getAppContext().getApplicationContext();
        logger = SettingsStore.getInstance();
        wifiSsid = ssid;
        // Without an SSID argument, the current Wi-Fi name is read and its double quotes stripped;
        // it stays null if none is reported.
        if (ssid == null) {
            String wifiName = ConnectionTypeHelper.getWifiSsid(MyApplication.getAppContext());
            wifiSsid = wifiName;
            if (wifiName != null) {
                wifiSsid = wifiName.replace("\"", "");
            }
        }
        listener = campaignListener;
        this.settingsInfo = settingsInfo;
    }

    @Override
    public void attachView(@NonNull RemoteView presenterView) {
        view = presenterView;
    }

    @Override
    public void detachView() {
        // The connection is stopped before the view is cleared, because cancelSession reports
        // cancellation through the view.
        if (connecting) {
            ConverterSession.get(MyApplication.getAppContext()).stop();
            stopConnection();
        }
        view = null;
    }

    @Override
    public void onPause() {
        // A connecting or retrying session survives the pause.
        if (connecting) return;
        if (retrying) return;
        ConverterSession.get(MyApplication.getAppContext()).stop();
        stopConnection();
        view.showCommunicationDialog();
        // stopped is true only if cancelSession cancelled a run, here or earlier; the screen then
        // finishes with result 0, -1.
        if (stopped) {
            view.finishWithResult(0, -1, autoMode, deviceName);
        }
    }

    @Override
    public void setRemoteMode(int resultCode) {
        // -1 tries the chosen access point with an empty password; any other code shows the list
        // again, with autoMode && retryAllowed as its flag.
        if (resultCode == -1) {
            connectWithoutPassword();
        } else {
            view.showAccessPoints(setupDevices, autoMode && retryAllowed);
        }
    }

    @Override
    public void setRemoteRange(int resultCode, int data) {
        // Code 0 releases the registrar task; -1 with data -1 closes setup; any other combination
        // cancels the task and finishes with result 1, 0.
        if (resultCode == 0) {
            synchronized (printerRegistrar) {
                printerRegistrar.task.release();
            }
        } else if (resultCode == -1) {
            if (data == -1) {
                view.closeSetup();
            } else {
                printerRegistrar.cancelTask();
                view.finishWithResult(1, 0, autoMode, deviceName);
            }
        } else {
            printerRegistrar.cancelTask();
            view.finishWithResult(1, 0, autoMode, deviceName);
        }
    }

    @Override
    public void onWifiStep(int result) {
        if (result == -1) {
            connectType = 1;
            if (autoMode) {
                SettingsStore store = logger;
                // The auto-mode counter key depends on directMode: true records
                // CablelessExecAutoInfraDirect, false records CablelessExecAutoDirect.
                String key = directMode ? "CablelessExecAutoInfraDirect" : "CablelessExecAutoDirect";
                store.putInt(key, 1);
                store.initStorage();
            }
            // Already in direct mode, no new connection is made: step 3 is shown and the session
            // holder is cancelled.
            if (directMode) {
                view.showProcessingDialog(apMode, 3);
                AnalyticsTracker.track("ConnectDirect");
                sessionHolder.cancel();
            } else {
                startConnection();
            }
        } else {
            // A cancel already reported itself through showSetupCanceling, so Wi-Fi navigation
            // appears only when no worker was running.
            boolean cancelled = cancelSession();
            if (!cancelled) {
                view.showWifiNavigation();
            }
        }
    }

    @Override
    public void onPasswordResult(int result, String password) {
        // The device is read before the result is checked, so selectedIndex must be valid even
        // when the user cancels.
        ApInfo device = setupDevices[selectedIndex];
        if (result == -1) {
            // A check result of 0 accepts the password; -1 and -2 are shown as invalid with that
            // code, and any other value changes nothing.
            int validation = SetupUtil.checkPasswordFormat(password, device.authType);
            if (validation == 0) {
                view.showProcessingDialog(apMode, 3);
                // Stored on the ApInfo so that sendSetupDevice carries it.
                device.password = password;
                sessionHolder.sendSetupDevice(device);
                if (autoMode) {
                    SettingsStore store = logger;
                    store.putInt("CablelessExecAutoInfra", 1);
                    store.initStorage();
                }
            } else if (validation == -1 || validation == -2) {
                view.showInvalidPassword(validation);
            }
        } else if (result == -2) {
            view.showAccessPoints(setupDevices, autoMode && retryAllowed);
        }
    }

    @Override
    public void onDialogAction(int action) {
        // 0 copies the stored password to the clipboard, 1 opens Wi-Fi settings for ssid, 2
        // cancels and finishes with result 0, -1, and anything else throws.
        switch (action) {
            case 0:
                ClipboardManager clipManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipManager.setText(password);
                view.showToast();
                break;
            case 1:
                view.showCommunicationDialog();
                view.showWifiSettings(ssid);
                break;
            case 2:
                cancelSession();
                view.finishWithResult(0, -1, autoMode, deviceName);
                break;
            default:
                throw new IllegalStateException("");
        }
    }

    @Override
    public void onModeChanged(boolean auto, int connType) {
        autoMode = auto;
        connectType = connType;
        // Auto mode accepts any connType and only logs an event; otherwise connType must be 0 or
        // 1, or the call throws before the page changes.
        if (auto) {
            EventLogger.logEvent("CablelessExecAuto", 1);
        } else if (connType == 0) {
            SettingsStore store = logger;
            store.putInt("CablelessExecInfra", 1);
            store.initStorage();
        } else if (connType == 1) {
            SettingsStore store = logger;
            store.putInt("CablelessExecAP", 1);
            store.initStorage();
        } else {
            throw new IllegalArgumentException("Invalid combination of parameter(s).");
        }
        view.goToPage(1);
    }

    @Override
    public void onResume(boolean returnedFromSettings) {
        // connecting is checked before retrying, so each resume clears at most one flag.
        if (connecting) {
            connecting = false;
            sessionHolder.worker.notifyLatch();
        } else if (retrying) {
            retrying = false;
            sessionHolder.worker.notifyLatch();
        } else {
            ConverterSession.get(MyApplication.getAppContext()).pause();
            // A return from settings releases the registration task; another resume in setup mode 4
            // restarts AP detection.
            if (returnedFromSettings) {
                synchronized (printerRegistrar) {
                    printerRegistrar.task.release();
                }
            } else if (setupMode == 4) {
                ssidDetector.startDetect(new ConnectCallback(this));
            }
        }
    }

    @Override
    public void onWirelessConnectButton(boolean usePrinter) {
        SettingsStore store = logger;
        String key = usePrinter ? "WirelessConnectButtonYes" : "WirelessConnectButtonNo";
        store.putInt(key, 1);
        store.initStorage();
        // Yes leads to page 2 and no to page 3, after the matching counter is stored.
        int nextScreen = usePrinter ? 2 : 3;
        view.goToPage(nextScreen);
    }

    public final void connectWithoutPassword() {
        ApInfo device = setupDevices[selectedIndex];
        // Written before the check, so the empty password stays on the ApInfo even when the user
        // is then asked for one.
        device.password = "";
        boolean valid = SetupUtil.checkPasswordFormat("", device.authType) == 0;
        if (valid) {
            view.showProcessingDialog(apMode, 3);
            sessionHolder.sendSetupDevice(device);
            if (autoMode) {
                SettingsStore store = logger;
                store.putInt("CablelessExecAutoInfra", 1);
                store.initStorage();
            }
        } else {
            view.showEnterPassword(device);
        }
    }

    public final void showNextScreen() {
        // With a setup device, only type 0 is handled, going to page 5; other types throw, and so
        // does a device cleared after construction. Without one, page 4 follows.
        if (hasSetupDevice) {
            if (setupDevice != null) {
                setupDevice.getName();
                if (setupDevice.type == 0) {
                    view.goToPage(5);
                } else {
                    throw new IllegalStateException("unknown setup device");
                }
            } else {
                throw new IllegalStateException("setup device cannot be null if specified.");
            }
        } else {
            view.goToPage(4);
        }
    }

    /**
     * Builds a new SetupWorker for setupDevice and installs it as the worker under the lock.
     */
    public final void createSessionConnector() {
        // Captured once, so the callbacks keep this device even if setupDevice changes later;
        // onSuccess reads its type, so it must be non-null.
        WifiNetwork device = setupDevice;
        app.setup.wifi.SetupController.SetupCallback setupCallback = new ControllerCallback() {
            @Override
            public void onSetupDevices(ApInfo[] devices) {
                // Replaces setupDevices, which the password handlers index, before moving to page
                // 6.
                setupDevices = devices;
                view.goToPage(6);
            }

            @Override
            public void onFailure(int code) {
                // After a cancel, a late failure or success from the worker is dropped.
                if (stopped) return;
                onSetupFailure(code);
            }

            @Override
            public void onSuccess() {
                if (stopped) return;
                AnalyticsTracker.track("SearchDirect");
                if (device.type == 0) {
                    view.showProcessingDialog(apMode, 4);
                }
                AnalyticsTracker.getInstance().sendEvent("CableLessSetup", "SuccessInCls", 1L);
                view.dismissAllDialogs();
                sessionHolder.worker.cancel();
                // The task is released under the registrar's own lock, as in setRemoteRange and
                // onResume.
                synchronized (printerRegistrar) {
                    printerRegistrar.task.release();
                }
                // WPNoticeInfo defaults to 1, so the toast appears on the first AP-mode success,
                // and the stored 0 suppresses it afterwards.
                if (apMode && SettingsStore.getInstance().getInt("WPNoticeInfo", 1) == 1) {
                    SettingsStore.getInstance().putInt("WPNoticeInfo", 0);
                    SettingsStore.getInstance().initStorage();
                    view.showToast();
                }
            }

            @Override
            public void lockUi() {
                view.showBusyDialog();
            }
        };
        // The worker is replaced under the same lock that cancelSession and connectAp take.
        synchronized (sessionHolder.lock) {
            Context appContext = MyApplication.getAppContext();
            app.setup.wifi.SetupController.SetupHandler workerCallback =
                new app.setup.wifi.SetupController.SetupHandler(sessionHolder, setupCallback);
            WifiSetupListener environment;
            synchronized (WifiSetupListener.class) {
                environment = WifiSetupListener.INSTANCE;
            }
            sessionHolder.worker = new SetupWorker(appContext, workerCallback, device, environment, false);
        }
    }

    public final void onSetupFailure(int code) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.sendEvent("CableLessSetup", "FailureInCls", 1L);
        // Code -2 while the connection type is 0 shows the cellular-setting error; every other
        // case is reported by code together with connectType.
        if (code == -2 && ConnectionTypeHelper.getConnectionType(MyApplication.getAppContext()) == 0) {
            view.showCellularSettingError();
        } else {
            view.showSetupResultForCode(code, connectType);
        }
    }

    public final void startConnection() {
        Runnable task;
        // Cleared first, so callbacks from the new run are not dropped, even when direct mode then
        // makes the call return.
        stopped = false;
        if (directMode) return;
        // Auto mode without a chosen type defaults to 0.
        if (autoMode && connectType == -1) {
            connectType = 0;
        }
        if (setupDevice != null) {
            apMode = setupDevice.type != 0;
            setupDevice.getName();
            if (wifiSsid == null) {
                String ssid = ConnectionTypeHelper.getWifiSsid(MyApplication.getAppContext());
                wifiSsid = ssid;
                if (ssid != null) {
                    wifiSsid = wifiSsid.replace("\"", "");
                }
            }
            // The worker is built before the flag is tried, so it exists even when the busy dialog
            // is shown instead.
            createSessionConnector();
            boolean acquired = ExclusiveFlag.tryAcquire();
            if (!acquired) {
                view.showBusyDialog();
            } else {
                // Step is 1 for a type 0 device; otherwise it is 2 when connectType is 0 and 3 for
                // any other value, such as the 1 set by onWifiStep.
                final int step;
                if (setupDevice.type == 0) {
                    step = 1;
                } else if (connectType == 0) {
                    step = 2;
                } else {
                    step = 3;
                }
                task = new Runnable() {
                    @Override
                    public void run() {
                        view.showProcessingDialog(apMode, step);
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(task, 150L);
                if (setupDevice.type == 0) {
                    // connectAp is skipped if cancelSession cleared the worker before this lock
                    // was taken.
                    synchronized (sessionHolder.lock) {
                        if (sessionHolder.worker != null) {
                            sessionHolder.worker.connectAp();
                        }
                    }
                    directMode = true;
                } else {
                    throw new IllegalStateException();
                }
            }
        } else {
            throw new IllegalStateException("Setup device cannot be null.");
        }
    }

    public final void stopConnection() {
        // The SSID detector is cancelled before the worker, and whether cancelSession cancelled
        // anything is ignored.
        ssidDetector.cancelTask();
        cancelSession();
    }

    /**
     * Returns true only if a worker had started searching or connecting and had not finished. The
     * worker is cleared either way. Only a cancelled run sets stopped, shows cancellation,
     * releases the exclusive flag and leaves direct mode.
     */
    public final boolean cancelSession() {
        boolean cancelled;
        synchronized (sessionHolder.lock) {
            if (sessionHolder.worker != null) {
                SetupWorker worker = sessionHolder.worker;
                // A worker that has started searching or connecting and has not finished is still running.
                cancelled = (worker.connecting | worker.executorBusy) && !worker.cancelled;
            } else {
                cancelled = false;
            }
            if (cancelled) {
                sessionHolder.worker.cancel();
            }
            sessionHolder.worker = null;
        }
        if (cancelled) {
            stopped = true;
            // View calls and flag changes happen after the lock is released; the view must still
            // be attached.
            view.showSetupCanceling();
            if (ExclusiveFlag.isActive()) {
                ExclusiveFlag.release();
            }
            // Clearing directMode lets the next startConnection run instead of returning at its
            // first check.
            directMode = false;
            return true;
        }
        return false;
    }

    /**
     * The worker callback of this presenter; the worker's handler reaches the presenter through it.
     */
    public abstract class ControllerCallback implements app.setup.wifi.SetupController.SetupCallback {
        public SetupController getOwner() {
            return SetupController.this;
        }
    }
}
