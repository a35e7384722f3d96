package network.restore;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.menu.KeyedNetworkListener;
import app.menu.ThreadedTask;
import h.a.a.b.a.c.y.printerregistration.HandoverHelper;
import app.device.network.ConnectionTypeHelper;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.network.wifi.WifiAutoConnector;
import app.printer.handover.HandoverController;
import app.printer.search.PrinterFinder;
import app.printer.setup.QuestionnaireTaskPresenter;
import app.util.EventLogger;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

/**
 * Use case that restores the network connection of the selected printer.
 */
public class RestoreNetworkStateSelectPrinterUseCase extends ThreadedTask {

    /** Currently running restore task. It is also used as the lock object.*/
    public RestoreTask task;

    /**
     * RestoreNetworkState result notification.<br>
     * Notify result of restore to RestoreNetworkState.
     * @param[in] iResult ()Restore result value.
     */
    public void notifyResult(final int iResult) {

        // Requires a started task, since task stays null until startWithName or startWithFlag
        // runs. The worker waits on the task's monitor in waitForCallback, so the result is stored
        // first and fDone is raised afterwards.
        synchronized (this) {

            synchronized (this.task) {

                // The worker reads fResult as soon as it wakes, so this write must come before
                // fDone is raised below.
                this.task.fResult = iResult;
            }

            synchronized (this.task) {

                this.task.fDone = true;
                // Wakes the worker blocked in waitForCallback, whose loop then sees fDone true and
                // returns.
                this.task.notifyAll();
            }
        }
    }

    /**
     * RestoreNetworkState state transition setting.<br>
     * Make state transition according to the argument of the setting.
     * @param[in] iState ()Restore state value.
     */
    public void setState(int iState) {

        // Callers may only set cancel (1) or stop (7); any other value throws
        // IllegalArgumentException.
        synchronized (this) {

            if (iState != 1 && iState != 7) {

                throw new IllegalArgumentException("");
            }

            synchronized (this.task) {

                // State 4 (router history guide accepted) and state 8 (cableless setup started)
                // are kept, so a late cancel or stop does not replace them.
                if (this.task.fState != 4 && this.task.fState != 8) {

                    this.task.fState = iState;
                }
            }
        }
    }

    /**
     * Start the restoration task of communication setting.<br>
     * Start the thread for the connection restoration processing.<br>
     * Init the task variable.
     * @param[in] printer ()PrinterDevice object.
     * @param[in] doctorsss ()SSID of the connection destination.
     * @param[in] listener ()Restore listener object.
     * @param[in] wfcallback ()HandoverController object.
     */
    public void startWithName(@NonNull PrinterDevice printer, @NonNull String doctorsss, @NonNull Listener listener, @NonNull HandoverController wfcallback) {
        // Each start replaces task, and notifyResult and setState act only on the newest one. A
        // non-null SSID makes call() take the restoreFromPrinter path.
        synchronized (this) {
            if (doctorsss == null) {
                throw new IllegalArgumentException("");
            }

            this.task = new RestoreTask(printer, doctorsss, listener, wfcallback);
            super.startTask(this.task);
        }
    }

    /**
     * Start the restoration task of communication setting.<br>
     * Start the thread for the connection restoration processing.<br>
     * Init the task variable.
     * @param[in] printer ()PrinterDevice object.
     * @param[in] flag ()Restart flag.
     * @param[in] listener ()Restore listener object.
     * @param[in] wfcallback ()HandoverController object.
     */
    public void startWithFlag(@NonNull PrinterDevice printer, final boolean flag, @NonNull Listener listener, @NonNull HandoverController wfcallback) {

        // fSSID stays null here, so call() takes the retryRestore path. flag becomes fRestartFlag,
        // which retryRestore uses to pick guide mode 1 with a router restart.
        synchronized (this) {

            if (printer == null) {

                throw new IllegalArgumentException("");
            }

            this.task = new RestoreTask(printer, flag,listener, wfcallback);
            super.startTask(this.task);
        }
    }

    /**
     * Restore network state listener.<br>
     */
    public interface Listener {
    }

    /**
     * RestoreNetworkState task class.<br>
     */
    public static class RestoreTask implements Callable {

        /** PrinterDevice object of target printer.*/
        public PrinterDevice fPrinter = null;

        /** RestoreNetworkState listener.*/
        public Listener fListener = null;

        /** Restart flag. True is restart desired. False is restart processing not desired.*/
        public boolean fRestartFlag = false;

        /** SSID of connection destinations.*/
        public String fSSID = null;

        /** Handler object of main thread.*/
        public Handler mHandler = new Handler(Looper.getMainLooper());

        /** RestoreNetworkState state value.*/
        public int fState = 2;

        /** Shared task notified when processing starts and stops.*/
        public KeyedNetworkListener mListener = KeyedNetworkListener.getInstance("RestoreNetworkStateSelectPrinterUseCase");

        /** system context*/
        @NonNull
        public Context context = MyApplication.getAppContext();

        /** Operation result.*/
        public int fResult = 0;

        /** Operation completion flag. True is operation completed. False is operation not completed or in operation.*/
        public boolean fDone = false;

        /** This instance is for the synchronized object.*/
        public CountDownLatch latch = new CountDownLatch(1);

        /** Network name resolved by resolveNetworkType().*/
        public String pendingName;

        /** HandoverController object for callback handover processing.*/
        public HandoverController wifiCallback;


        /**
         * Constructor of RestoreTask.<br>
         * Create the instance.<br>
         * Init the task variable.
         * @param[in] printer ()PrinterDevice object.
         * @param[in] doctorsss ()SSID of the connection destination.
         * @param[in] listener ()Restore listener object.
         * @param[in] wfcallback ()HandoverController object.
         */
        public RestoreTask(@NonNull PrinterDevice printer, @NonNull String doctorsss, @NonNull Listener listener, @NonNull HandoverController wfcallback) {
            // Constructor for the SSID path; the restart flag is always true here.
            super();

            this.fPrinter = printer;

            // Set the restart flag.
            this.fRestartFlag = true;

            // Set listener.
            this.fListener = listener;

            // Set HandoverController object.
            this.wifiCallback = wfcallback;

            // Store DoctorSSID.
            this.fSSID =doctorsss;
        }

        /**
         * Constructor for the path without an SSID; fSSID stays null, so call() runs retryRestore.
         */
        public RestoreTask(@NonNull PrinterDevice printer, final boolean flag, @NonNull Listener listener, @NonNull HandoverController wfcallback) {
            super();

            this.fPrinter = printer;

            // Set the restart flag.
            this.fRestartFlag = flag;

            // Set the listener.
            this.fListener = listener;

            // Set the HandoverController object.
            this.wifiCallback = wfcallback;

            // Store the predetermined value of the SSID.
            this.fSSID =null;
        }

        /**
         * RestoreSetup processing.<br>
         * @return Always null.
         */
        @Override
        public Object call() {

            // Preset to 5 (failure), so a path that sets no state, or an exception swallowed
            // below, is logged and reported as a failure.
            this.fState = 5;

            try {

                // Reported once before the restore; the finally block reports onScanProgress(1)
                // even when the restore throws.
                this.mListener.onScanComplete(1);

                // Select way of processing.
                if (this.fSSID != null) {

                    // Restore with the given SSID of the connection destination.
                    this.restoreFromPrinter();
                } else {

                    // Restoration of setting on smart device running.
                    this.retryRestore(false);
                }

            } catch (Exception ex) {

                // Ignored; the state decides the result.

            } finally {

                // This has its own try, so a failure here cannot stop the result handling below.
                try {

                    this.mListener.onScanProgress(1);
                } catch (Exception ex) {

                    // Ignored.
                }
            }

            // Judgement of RestoreNetworkState result.
            switch (this.fState) {

                // This first switch only logs the outcome, and the second switch below chooses the
                // screen. Both throw on a state they do not list, so a new state value must be
                // added to both.
                case 0:

                    // Log tracking.
                    AnalyticsTracker.track("NWRestoreSuccess");
                    EventLogger.logEvent(fPrinter, SettingsStore.getInstance(), "NWDiagnosisSuccess", 1);
                    break;

                case 1:

                    // Log tracking.
                    AnalyticsTracker.track("NWRestoreCancel");
                    EventLogger.logEvent(fPrinter, SettingsStore.getInstance(), "NWDiagnosisCancel", 1);
                    break;

                case 7:

                    // Log tracking.
                    AnalyticsTracker.track("NWRestoreStop");
                    EventLogger.logEvent(fPrinter, SettingsStore.getInstance(), "NWDiagnosisCancel", 1);
                    break;

                case 4:
                case 6:
                case 9:

                    // Log tracking.
                    AnalyticsTracker.track("NWRestoreGuideOther");
                    break;

                case 2:
                case 5:

                    // Log tracking.
                    AnalyticsTracker.track("NWRestoreFailed");
                    EventLogger.logEvent(fPrinter, SettingsStore.getInstance(), "NWDiagnosisFailure", 1);
                    break;

                // State 8 means cableless setup has started; nothing is logged for it.
                case 8:

                    break;

                case 10:

                    // Log tracking.
                    AnalyticsTracker.track("NWRestoreRetry");
                    break;

                default:

                    throw new RuntimeException("Unknown result.");
            }

            // Judgement of RestoreNetworkState result.
            switch (this.fState) {

                // States 0, 2 and 5 show the result screen, which reports success only for 0, and
                // wait for the user before closing it.
                case 0:
                case 2:
                case 5:

                    // Call listener.
                    this.finish(null, null);
                    break;

                case 1:
                case 4:
                case 7:

                    // Cancel, stop and accepted-guide states close the screen without a result
                    // dialog; nothing waits for it.
                    this.mHandler.post(new ShowSetupTask(this));
                    return null;

                case 10:

                    // State 10: the phone is on the given SSID but the printer was not found, so
                    // the error screen is shown.
                    this.mHandler.post(new ShowErrorTask(this));
                    return null;

                case 6:

                    // State 6 shows the printer's recorded network name as the one to go back to.
                    this.finish(this.fPrinter.getConnectedApparatusName(), null);
                    return null;

                // State 8: the cableless setup screen is already started, so nothing more is
                // posted.
                case 8:
                    break;

                case 9:

                    // State 9 shows the name prepared by resolveNetworkType.
                    this.finish(null, this.pendingName);
                    return null;

                default:

                    throw new RuntimeException("Unknown result.");
            }

            return null;
        }

        /**
         * Wi-Fi Direct check waiting processing.<br>
         * @return (boolean) True: Connected. False: Not connected.
         */
        public final boolean waitForRestart() throws InterruptedException {

            // Starts the Wi-Fi Direct check of the printer and blocks for its answer: 12 means
            // connected (true), 13 means not connected (false), and any other answer throws.
            // Completion is reported in finally, so it is sent even when the wait is interrupted.
            this.mListener.onScanProgress(1);

            try {

                this.mHandler.post(new Runnable() {

                    /**
                     * <p>
                     * Runnable method of the main thread.<br>
                     * </p>
                     */
                    @Override
                    public void run() {

                        // fListener must be a QuestionnaireTaskPresenter; any other Listener fails
                        // with ClassCastException on the main thread.
                        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                        quesPresenter.view.runWifiCheck();
                    }
                });

                // Set callback waiting.
                this.waitForCallback();

            } finally {

                this.mListener.onScanComplete(1);
            }

            // Judgement of operation result.
            switch (this.fResult) {

                case 12:

                    return true;

                case 13:

                    return false;

                default:

                    throw new RuntimeException("");
            }
        }

        /**
         * RestoreNetworkState finalize processing.<br>
         * 
         * */
        public final void finish(final String doctorsss, final String pendingName) {

            // Call listener.
            this.mHandler.post(new Runnable() {

                /**
                 * <p>
                 * Runnable method of the main thread.<br>
                 * </p>
                 */
                @Override
                public void run() {

                    // Success is shown only when fState is 0. Both names are null for states 0, 2
                    // and 5.
                    QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                    quesPresenter.view.showRestoreResult(RestoreTask.this.fState == 0, doctorsss, pendingName);
                }
            });

            // An interrupt during the wait is swallowed, so the close below is always posted.
            try {

                // Set callback waiting.
                this.waitForCallback();
            } catch (InterruptedException e) {

            }

            // Call listener.
            this.mHandler.post(new Runnable() {

                /**
                 * <p>
                 * Runnable method of the main thread.<br>
                 * </p>
                 */
                @Override
                public void run() {

                    QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                    quesPresenter.view.closeScreen();
                }
            });
        }

        /**
         * Network type identification processing.<br>
         * @param[in] bssid ()Name of the network the smart device is connected to.
         * @param[in] ssid ()P2P name of the target PrinterDevice.
         * @return (int) Network type value of target PrinterDevice.
         */
        public final int resolveNetworkType(@NonNull String bssid, @Nullable String ssid) {

            int iType;
            
            // Clear the prepared SSID name.
            this.pendingName = null;

            // Be divided from the broadcast address of the 0.0.0.0 format.
            String[] addresses = ImageUtil.getBroadcastAddress(this.context).split("\\.");

            // A broadcast address that does not split into four dotted parts never counts as a
            // router network.
            boolean supportRouter = false;
            if (addresses.length == 4) {

                // Extract from the broadcast address.
                String router = addresses[0] + "." + addresses[1] + "." + addresses[2] + ".";

                // Preset network address prefixes.
                String[] presetArray = AppConfig.routerAddressPrefixes;

                for (String s : presetArray) {

                    // Identify that the network address is the same.
                    if (s.equals(router)) {

                        supportRouter = true;
                        break;
                    }
                }
            }

            // Determine the network type can be supported.
            if (supportRouter) {

                // Router.
                iType = 1;
            } else if (ssid != null) {

                // P2p.
                iType = 2;
            } else {

                // Unknown type.
                iType = 0;
            }

            // P2P uses the printer's network name.
            if (iType == 2) {

                // For P2P the prepared name is the printer's P2P name; for types 0 and 1 it stays
                // the phone's network name.
                bssid = ssid;
            }

            // Preparing of the SSID name.
            this.pendingName = bssid;

            return iType;
        }

        /**
         * ConnectedApparatus history guidance.<br>
         * @param[in] doctorsss ()Name of the network to guide to.
         * @param[in] init ()Flag passed to the guide screen.
         * @return (boolean) False when the guide is to be shown again.
         */
        public final boolean connectRouterHistory(final String doctorsss, final boolean init) throws InterruptedException {

            // Log tracking.
            AnalyticsTracker.track("NWRestoreGuideConnectRouterHistory");

            // Shows the router history guide and blocks for its answer. 1 accepts (state 4, and
            // with the feature on, Wi-Fi settings open for the name), 8 cancels (state 1), 7
            // returns false so callers show the guide again, and any other answer throws.
            this.mHandler.post(new Runnable() {

                /**
                 * <p>
                 * Runnable method of the main thread.<br>
                 * </p>
                 */
                @Override
                public void run() {

                    // The feature flag only chooses which variant of the guide is shown.
                    if (!PrinterHelper.isFeatureEnabled(RestoreTask.this.context)) {

                        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                        quesPresenter.view.showRetryError(doctorsss, init);
                    } else {
                        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                        quesPresenter.view.showRestoreError(doctorsss, init);
                    }
                }
            });

            // Set callback waiting.
            this.waitForCallback();

            // Determine operation result.
            switch (this.fResult) {

                case 1:

                    // Set screen display.
                    this.fState = 4;
                    
                    if(true == PrinterHelper.isFeatureEnabled(this.context)){

                        // Log tracking.
                        AnalyticsTracker.track("NWRestoreLaunchWiFiSettings");

                        this.mHandler.post(new Runnable() {

                            /**
                             * <p>
                             * Runnable method of the main thread.<br>
                             * </p>
                             */
                            @Override
                            public void run() {

                                QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                                quesPresenter.view.showWizardStep(doctorsss);
                            }
                        });
                    }

                    // Both accept and cancel return true to end the guide; fState tells them
                    // apart.
                    return true;

                case 8:

                    // Set screen display.
                    this.fState = 1;
                    return true;

                case 7:

                    return false;

                default:

                    throw new RuntimeException("");
            }
        }

        /**
         * <p>
         * Set callback waiting.<br>
         * </p>
         */
        public void waitForCallback() throws InterruptedException {

            // Must run on the worker, never on the main thread, because it blocks until
            // notifyResult. fDone is lowered once the answer is taken, so an answer given before
            // this point still ends the wait.
            synchronized (this) {

                // The loop rechecks fDone, so a spurious wakeup does not end the wait.
                while (!this.fDone) {

                    this.wait();
                }

                // The answer is taken; the next wait needs a new one.
                this.fDone = false;
            }
        }

        /**
         * Communication setting restoration processing.<br>
         * @param[in] connectionType ()Network type of target printer.
         * @param[in] iMode ()Guide mode.
         * @param[in] checkRestart ()True to ask for restarting the router first.
         * @param[in] targetSSID ()SSID of target printer. 
         */
        public final void restoreConnection(final int connectionType, final int iMode, boolean checkRestart, final String targetSSID) throws InterruptedException {

            // With checkRestart, the phone must be on a network (otherwise failure 2), the user
            // restarts the router, and the phone must rejoin the same SSID within 60 s before the
            // printer is searched. After that, the guide for iMode repeats until it answers 11 or
            // is cancelled, and a connection is tried after every answer 1. A successful
            // connection sets fState to 0.
            try {

                // List conditional branches of restoration processing.
                if (checkRestart) {

                    // Get the SSID of a smart device that is currently connected.
                    String router = ConnectionTypeHelper.getConnectedSsid(this.context);

                    // Set the operation result.
                    if (router == null) {
                        this.fState = 2;
                        return;
                    }

                    // Routine and asking his action to rebooting routers.
                    boolean startRouter;

                    // Log tracking.
                    AnalyticsTracker.track("NWRestoreRestartRouter");

                    // The restart-router screen answers 1 to continue with the restart or 8 to
                    // cancel; any other answer throws.
                    this.mHandler.post(new RestartRouterTask(this));

                    // Set callback waiting.
                    this.waitForCallback();

                    // Set the operation result.
                    switch (this.fResult) {

                        case 1:

                            startRouter = true;
                            break;

                        case 8:

                            // Set screen display.
                            this.fState = 1;

                            startRouter = false;
                            break;

                        default:

                            throw new RuntimeException("");
                    }

                    if (!startRouter) {

                        // Keep the cancel state.
                        this.fState = 1;
                        return;
                    }

                    this.latch = new CountDownLatch(1);
                    this.mHandler.post(new Runnable() {

                        /**
                         * <p>
                         * Runnable method of the main thread.<br>
                         * </p>
                         */
                        @Override
                        public void run() {

                            QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                            quesPresenter.view.showWaitDialog();
                            RestoreTask.this.latch.countDown();
                        }
                    });
                    // Set synchronous processing standby.
                    latch.await();

                    // Wait up to 60 seconds for the smart device to rejoin the same network.
                    long startTime = System.currentTimeMillis();
                    boolean stable = false;

                    // Polls about once a second, so roughly 60 checks fit in the 60000 ms window;
                    // the first match ends the wait.
                    while ((System.currentTimeMillis() - startTime) < 60000) {

                        // Do the reassociation check.
                        String doctorNewSSID = ConnectionTypeHelper.getConnectedSsid(this.context);

                        // Determine whether the network is the same again.
                        if (router.equals(doctorNewSSID)) {

                            stable = true;
                            break;
                        }

                        Thread.sleep(1000);
                    }

                    this.latch = new CountDownLatch(1);

                    this.mHandler.post(new Runnable() {

                        /**
                         * <p>
                         * Runnable method of the main thread.<br>
                         * </p>
                         */
                        @Override
                        public void run() {

                            QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                            quesPresenter.view.dismissWaitDialog();
                            RestoreTask.this.latch.countDown();
                        }
                    });
                    // Set synchronous processing standby.
                    latch.await();

                    // If the phone did not get back onto the same SSID in time, the run fails with
                    // 2 and no search is made.
                    if (!stable) {

                        // Set the operation result.
                        this.fState = 2;
                        return;
                    }

                    if (this.connectPrinter(connectionType, targetSSID)) {
                        this.fState = 0;
                        return;
                    }
                }

                // Log tracking.
                AnalyticsTracker.track(PrinterHelper.getRestoreGuideKey(iMode));

                while (true) {

                    if (!this.showSelectionDialog(iMode, targetSSID)) {

                        // Keep the cancel state.
                        if (this.fState == 1) {
                            return;
                        }

                        // A printer on P2P (connection type 2) is recovered through the Wi-Fi
                        // Direct check rather than by searching.
                        if (this.fPrinter.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {

                            if (this.waitForRestart()) {
                                this.fState = 0;
                                return;
                            }
                        } else {

                            if (this.connectPrinter(connectionType, targetSSID)) {
                                this.fState = 0;
                                return;
                            }
                        }
                    } else {

                        break;
                    }
                }

                // One more attempt is made after the guide list is finished.
                if (this.fPrinter.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) { // P2P connected

                    if (this.waitForRestart()) {
                        this.fState = 0;
                        return;
                    }
                } else {

                    if (this.connectPrinter(connectionType, targetSSID)) {
                        this.fState = 0;
                        return;
                    }
                }

                // List conditional branches of restoration processing.
                if (!(iMode == 0 || iMode == 1 || iMode == 3)) {

                    // Set the operation result.
                    this.fState = 5;
                } else {

                    // Set a flag that can support ceblessSetup.
                    boolean usePrintSDK = false;

                    // Only modes 0, 1 and 3 reach here; other modes end as failure 5. A
                    // CLSS_Exception counts as no cableless setup support.
                    try {

                        usePrintSDK = CLSSUtility.isSupportCablelessSetup(this.fPrinter.getModelName());
                    } catch (CLSS_Exception ce) {

                        // Treated as not supported.
                        usePrintSDK = false; 
                    }
                    if (usePrintSDK) {

                        // Needs the user's consent on the resetup screen. State 8 then hands over
                        // to the cableless setup screen, and call() posts nothing more.
                        if (this.resetupPrinter()) {

                            // Set screen display.
                            this.fState = 8;

                            // Log tracking.
                            AnalyticsTracker.track("NWRestoreRunCablelessSetupAuto");
                            this.latch = new CountDownLatch(1);

                            this.mHandler.post(new Runnable() {

                                /**
                                 * <p>
                                 * Runnable method of the main thread.<br>
                                 * </p>
                                 */
                                @Override
                                public void run() {

                                    QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                                    quesPresenter.view.launchForResult(0);
                                    RestoreTask.this.latch.countDown();
                                }
                            });
                            // Set synchronous processing standby.
                            latch.await();
                        } else {

                            // Set the operation result.
                            this.fState = 2;
                        }

                    } else {

                        // Without cableless setup, the result depends on whether a previous
                        // network name is recorded: 6 shows that name, and 9 shows the name
                        // prepared by resolveNetworkType.
                        String presentSsidStr = this.fPrinter.getConnectedApparatusName();
                        if (presentSsidStr != null) {
                            // Set screen display.
                            this.fState = 6;
                        } else {
                            this.fState = 9;
                        }
                    }
                }
            } catch (Throwable th) {

                throw th;

            }
        }

        /**
         * Connection processing of printer.<br>
         * @param[in] connectionType ()Network type of target printer.
         * @param[in] targetSSID ()SSID of target printer. 
         * @return (boolean) True is success. False is failure.
         */
        public final boolean connectPrinter(final int connectionType, String targetSSID) throws InterruptedException {

            // Searches for fPrinter by MAC on the given network type. If the printer is found, it
            // is handed over in place of fPrinter with the name and type stamped on it. Returns
            // true only when a printer was found, and the progress indicator is hidden in both
            // cases.
            try {

                // Show progress.
                this.latch = new CountDownLatch(1);
                this.mHandler.post(new Runnable() {

                    /**
                     * <p>
                     * Runnable method of the main thread.<br>
                     * </p>
                     */
                    @Override
                    public void run() {

                        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                        quesPresenter.view.showWaitDialog();
                        RestoreTask.this.latch.countDown();
                    }
                });
                // Set synchronous processing standby.
                latch.await();
                // Address used to search for the printer.
                String findTargetAddress;

                // Types 0 and 1 search through the subnet broadcast and type 2 through the P2P
                // broadcast; any other type throws.
                switch (connectionType) {

                    case PrinterDevice.CONNECTION_TYPE_INFRA:
                    case PrinterDevice.CONNECTION_TYPE_AP:

                        // IP address of subnet broadcast.
                        findTargetAddress = ImageUtil.getBroadcastAddress(this.context);
                        break;

                    case PrinterDevice.CONNECTION_TYPE_WFD:

                        // IP address of P2P broadcast address.
                        findTargetAddress = ConnectionTypeHelper.getP2pBroadcastAddress(null);
                        break;

                    default:

                        // Throw exception (unknown).
                        throw new RuntimeException("unknown the connection type.");
                }

                PrinterFinder finder = new PrinterFinder();
                PrinterDevice foundPrinter = finder.findByMac(20000, findTargetAddress, this.fPrinter);

                // The instanceof check also rules out a null result.
                if (foundPrinter instanceof PrinterDevice) {

                    foundPrinter.setConnectedApparatusName(targetSSID);
                    foundPrinter.setConnectionType(connectionType);

                    // Update PrinterManager and Selection conditions.
                    PrinterDevice printer = this.fPrinter;
                    PrinterManager manager = new PrinterManager(this.context);
                    // The found printer already carries targetSSID and connectionType when it is
                    // handed over.
                    HandoverHelper.applyHandover(printer, foundPrinter, wifiCallback);
                }
                this.latch = new CountDownLatch(1);

                this.mHandler.post(new Runnable() {

                    /**
                     * <p>
                     * Runnable method of the main thread.<br>
                     * </p>
                     */
                    @Override
                    public void run() {

                        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                        quesPresenter.view.dismissWaitDialog();
                        RestoreTask.this.latch.countDown();
                    }
                });
                // Set synchronous processing standby.
                latch.await();
                
                return foundPrinter != null;
            } catch (Throwable th) {

                throw th;

            }
        }

        /**
         * Shows the guide list and waits for the choice.<br>
         * @return (boolean) True when the guide is finished.
         */
        public final boolean showSelectionDialog(final int iMode, final String load) throws InterruptedException {

            // Show the guide list.
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;

                    // Both the list and the title depend on iMode; load is passed only to the
                    // list.
                    ArrayList textList = PrinterHelper.getConfirmListItems(RestoreTask.this.context, iMode, load);
                    String iTitle = PrinterHelper.getErrorMessage(RestoreTask.this.context, iMode);
                    quesPresenter.view.showPrinterList(textList, iTitle);
                }
            });

            // Set callback waiting.
            this.waitForCallback();

            // Set the operation result.
            switch (this.fResult) {

                // Answer 1 returns false so the caller tries a connection; 8 sets cancel (1) and
                // also returns false, and the caller then stops. Answer 11 ends the guide, and any
                // other answer throws.
                case 1:

                    return false;

                case 8:

                    // Set screen display.
                    this.fState = 1;
                    return false;

                case 11:
                    return true;

                default:

                    throw new RuntimeException("");
            }
        }

        /**
         * SetupScanTask execution processing.<br>
         * @return (boolean) True is success. False is failure.
         */
        public final boolean resetupPrinter() throws InterruptedException {

            // Log tracking.
            AnalyticsTracker.track("NWRestoreResetupPrinter");

            // Blocks for the resetup screen's answer: 1 proceeds, 2 fails (state 2), 8 cancels
            // (state 1), and any other answer throws.
            this.mHandler.post(new Runnable() {

                /**
                 * <p>
                 * Runnable method of the main thread.<br>
                 * </p>
                 */
                @Override
                public void run() {
                    QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                    quesPresenter.view.showConfirmDialog();
                }
            });

            // Set callback waiting.
            this.waitForCallback();

            // Set the operation result.
            switch (this.fResult) {

                case 1:

                    return true;

                case 2:

                    // Set screen display.
                    this.fState = 2;

                    return false;

                case 8:

                    // Set screen display.
                    this.fState = 1;
                    
                    return false;

                default:

                    throw new RuntimeException("");
            }
        }

        /**
         * RestoreSetup execution processing it on PrinterDevice object.<br>
         */
        public final void restoreFromPrinter() throws InterruptedException {

            // Path for a given SSID. If neither the phone's network nor a printer P2P name is
            // known, the run ends as failure 5 without a search. When the search fails and the
            // phone is still on fSSID, the state becomes 10; otherwise the router history guide is
            // shown, and its answer 7 leaves state 5.
            int connectedType;
            String SSID;

            // Get the SSID and NetworkType of the printer.
            String presentSsidStr = PrinterHelper.findConnectedP2pName(this.fPrinter);
            String presentDoctorSSID = ConnectionTypeHelper.getConnectedSsid(this.context);

            // Set the operation result.
            if (presentDoctorSSID == null && presentSsidStr == null) {
                // Set screen display.
                this.fState = 5;
                return;
            }

            // Determine NetworkType and SSID.
            connectedType = this.resolveNetworkType(presentDoctorSSID, presentSsidStr);
            // pendingName was set by resolveNetworkType just above.
            SSID = this.pendingName;

            // Do connection processing.
            if (this.connectPrinter(connectedType, SSID)) {

                this.fState = 0;
                return;
            }

            // Set the operation result.
            if (ConnectionTypeHelper.isSameSsid(presentDoctorSSID, this.fSSID)) {
                // Set screen display.
                this.fState = 10;
                return;
            }

            // ConnectedApparatus History Guide display.
            this.connectRouterHistory(this.fSSID, true);
        }

        /**
         * Printer reconfiguration processing.<br>
         * @param[in] flag ()True to track the processing as a retry.
         * @return (boolean) Always false.
         */
        public final boolean retryRestore(boolean flag) throws InterruptedException {

            // Path without an SSID. flag only adds a retry analytics event; the return value is
            // always false and the outcome is left in fState.
            try {

                if (flag) {

                    // Log tracking.
                    AnalyticsTracker.track("NWRestoreRetry");
                }
                this.latch = new CountDownLatch(1);

                this.mHandler.post(new Runnable() {

                    /**
                     * <p>
                     * Runnable method of the main thread.<br>
                     * </p>
                     */
                    @Override
                    public void run() {

                        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                        quesPresenter.view.showWaitDialog();
                        latch.countDown();

                    }
                });
                // Set synchronous processing standby.
                latch.await();

                // Name of the network the printer was connected to before.
                String presentSsidStr = this.fPrinter.getConnectedApparatusName();

                // Get the SSID and NetworkType of the printer.

                String presentDoctorSSID;
                // presentSsidStr above is the printer's previously recorded network name;
                // currentP2pName is its current P2P name.
                String currentP2pName = PrinterHelper.findConnectedP2pName(this.fPrinter);
                presentDoctorSSID = ConnectionTypeHelper.getConnectedSsid(this.context);

                // Set the operation result.
                if (presentDoctorSSID == null && currentP2pName == null) {
                    this.fState = 5;
                    return false;
                }

                // Determine and obtain the SSID and NetworkType of a printer.
                int connectedType = this.resolveNetworkType(presentDoctorSSID, currentP2pName);
                this.latch = new CountDownLatch(1);
                this.mHandler.post(new Runnable() {

                    /**
                     * <p>
                     * Runnable method of the main thread.<br>
                     * </p>
                     */
                    @Override
                    public void run() {

                        QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                        quesPresenter.view.dismissWaitDialog();
                        RestoreTask.this.latch.countDown();
                    }
                });
                // Set synchronous processing standby.
                latch.await();
                // Start processing of the subnet broadcast.
                if (this.connectPrinter(connectedType, this.pendingName)) {

                    // Set screen display.
                    this.fState = 0;
                    return false;
                }

                // Guide modes are checked in this order: a router or P2P network gives mode 2
                // without a restart, the restart flag gives mode 1, a missing recorded name gives
                // mode 0, and a printer on P2P gives mode 3.
                if (connectedType == 1 || connectedType == 2) {

                    // Do printer reconfiguration processing.
                    this.restoreConnection(connectedType, 2, false, this.pendingName);
                    return false;
                }

                // Restart the router first when requested.
                if (this.fRestartFlag) {

                    // Do printer reconfiguration processing.
                    this.restoreConnection(connectedType, 1, true, this.pendingName);
                    return false;
                }

                if (presentSsidStr == null) {
                    // Do printer reconfiguration processing.
                    this.restoreConnection(connectedType, 0, true, this.pendingName);
                    return false;
                }

                if (this.fPrinter.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                    // Do printer reconfiguration processing.
                    this.restoreConnection(connectedType, 3, false, this.pendingName);
                    return false;
                }

                // Reached only for network type 0 with a recorded name, when the printer is not on
                // P2P.
                WifiAutoConnector wifiConnector = new WifiAutoConnector(this.context, false, 0);
                WifiInfo wifiInfo = wifiConnector.getConnectionInfo();

                boolean onRecordedNetwork = false;
                if (wifiInfo != null) {

                    // WifiInfo.getSSID() returns the SSID in double quotes when it decodes as
                    // UTF-8, so the recorded name matches with quotes on either side. For example,
                    // "Home" matches "\"Home\"".
                    String connectedSSID = wifiInfo.getSSID();

                    // Checks whether the previous SSID is the same as the currently connected.
                    if (connectedSSID.equals(presentSsidStr)
                            || ("\"" + connectedSSID + "\"").equals(presentSsidStr)
                            || connectedSSID.equals("\"" + presentSsidStr + "\"")) {
                        onRecordedNetwork = true;
                    }
                }

                // The phone is back on the recorded network, so guide mode 0 runs with a router
                // restart.
                if (onRecordedNetwork) {

                    // Do printer reconfiguration processing.
                    this.restoreConnection(connectedType, 0, true, this.pendingName);
                    return false;
                }

                // Log tracking.
                AnalyticsTracker.track("NWRestoreDifferentPreveousEnvironment");
                // The phone is on a different network, so the user chooses: 5 leads to the router
                // history guide, 6 to setting the printer up again, and 8 sets cancel (1). Any
                // other answer throws.
                this.mHandler.post(new SelectEnvironmentTask(this, presentSsidStr, presentDoctorSSID));

                // Set callback waiting.
                this.waitForCallback();

                // Set the operation result.
                boolean setUpAgain;
                switch (this.fResult) {

                    case 5:

                        setUpAgain = false;
                        break;

                    case 6:

                        setUpAgain = true;
                        break;

                    case 8:
                        setUpAgain = false;
                        // Set screen display.
                        this.fState = 1;
                        return false;

                    default:

                        throw new RuntimeException("");
                }
                if (setUpAgain) {

                    // Set a flag that can support ceblessSetup.
                    boolean usePrintSDK = false;

                    try {

                        usePrintSDK = CLSSUtility.isSupportCablelessSetup(this.fPrinter.getModelName());
                    } catch (CLSS_Exception ce) {
                        // Treated as not supported.
                        usePrintSDK = false;
                    }

                    if (usePrintSDK) {

                        if (this.resetupPrinter()) {

                            // Set screen display.
                            this.fState = 8;
                            AnalyticsTracker.track("NWRestoreRunCablelessSetupAuto");
                            this.latch = new CountDownLatch(1);
                            this.mHandler.post(new Runnable() {

                                /**
                                 * <p>
                                 * Runnable method of the main thread.<br>
                                 * </p>
                                 */
                                @Override
                                public void run() {

                                    QuestionnaireTaskPresenter quesPresenter = (QuestionnaireTaskPresenter) RestoreTask.this.fListener;
                                    quesPresenter.view.launchForResult(0);
                                    RestoreTask.this.latch.countDown();
                                }
                            });
                            // Set synchronous processing standby.
                            latch.await();
                        } else {

                            // Set the operation result.
                            this.fState = 2;
                        }
                    } else {
                        // Without cableless support this ends as 9, whose result screen shows the
                        // name prepared by resolveNetworkType.
                        this.fState = 9;
                    }

                    return false;

                } else {

                    // ConnectedApparatus History Guide display.
                    while (!this.connectRouterHistory(presentSsidStr, false)) {

                        // Log tracking.
                        AnalyticsTracker.track(PrinterHelper.getRestoreGuideKey(4));

                        // Shown each time the router history guide answers 7. Only its cancel is
                        // used; otherwise the guide reopens until it is accepted or cancelled.
                        this.showSelectionDialog(4, null);
                        // Keep the cancel state.
                        if (this.fState == 1) {
                            return false;
                        }
                    }

                    return false;
                }

            } catch (Throwable th) {

                throw th;

            }
        }
    }
}
