/*
 * Runs a step-by-step network restore dialog for a printer. RestoreTask.call() is handed to
 * ThreadedTask.startTask() by start() and checks Wi-Fi state, signal level and network
 * availability. For each question it posts a Runnable to a main-looper Handler that shows a view
 * dialog, then blocks in awaitSignal() until the UI calls setResultCode(), and branches on the
 * numeric answer. Steps that only need a dialog to appear, with no answer, wait on a fresh
 * CountDownLatch instead. The run ends with a phase number that call() turns into analytics events
 * and one closing Runnable; setPhase() lets the UI force phase 1 or 5 while the flow runs.
 */
package network.restore;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.menu.KeyedNetworkListener;
import app.menu.ThreadedTask;
import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.printer.setup.QuestionnaireFlowPresenter;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.util.EventLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

public class NetworkRestoreUseCase extends ThreadedTask {
    /**
     * Replaced by each start(). setResultCode() and setPhase() lock on it, so they need start() to
     * have run first; with a null task they throw NullPointerException.
     */
    public NetworkRestoreUseCase.RestoreTask task;

    /**
     * result is written before signaled is raised, both under the task's monitor, so awaitSignal()
     * sees the new answer when it returns. Two calls made before the worker wakes keep only the
     * second result and release one wait.
     */
    public void setResultCode(int result) {
        synchronized(this) {
            NetworkRestoreUseCase.RestoreTask resultTask = this.task;
            synchronized(resultTask) {
                resultTask.result = result;
            }

            // awaitSignal() clears this flag once it has taken the answer, so a call made before the
            // worker starts waiting still releases it.
            NetworkRestoreUseCase.RestoreTask signalTask = this.task;
            synchronized(signalTask) {
                signalTask.signaled = true;
                signalTask.notifyAll();
            }
        }

    }

    /**
     * Any value other than 1 or 5 throws IllegalArgumentException. Phases 3, 4 and 6 are kept, so
     * setPhase(5) after the flow has set phase 4 changes nothing. A 1 set here is also seen by the
     * phase == 1 checks in runConnectionFlow() and connectRouter().
     */
    public void setPhase(int phase) {
        synchronized(this) {
            if (phase != 1 && phase != 5) {
                throw new IllegalArgumentException("");
            } else {
                NetworkRestoreUseCase.RestoreTask current = this.task;
                synchronized(current) {
                    if (current.phase != 4 && current.phase != 3 && current.phase != 6) {
                        current.phase = phase;
                    }

                }
            }
        }
    }

    /**
     * Each run gets a new RestoreTask. printer is checked at runtime because the annotation alone
     * does not stop a null; retry makes even the first pass count as a retry.
     */
    public void start(@NonNull PrinterDevice printer, @NonNull RestoreCallback callback, boolean retry) {
        synchronized(this) {
            if (printer == null) {
                throw new IllegalArgumentException("");
            } else {
                this.task = new RestoreTask(printer, callback, retry);
                super.startTask(this.task);
            }
        }
    }

    /**
     * Empty type; every Runnable here casts it to QuestionnaireFlowPresenter to reach its view, so
     * a callback of another type fails with ClassCastException on the main thread.
     */
    public interface RestoreCallback {
    }

    /**
     * Holds all state of one restore run; call() is the flow body, and the posted Runnables read
     * callback, phase and latch from this object.
     */
    public static class RestoreTask implements Callable {
        public NetworkRestoreUseCase.RestoreCallback callback = null;
        /**
         * Bound to the main looper, so every posted Runnable runs on the UI thread. call() must
         * not run on that thread, or its latch and signal waits would block the very Runnables
         * that release them.
         */
        public Handler handler = new Handler(Looper.getMainLooper());
        public KeyedNetworkListener networkBinding = KeyedNetworkListener.getInstance("RestoreNetworkStatePhoneUseCase");
        /**
         * Outcome read by call() at the end. It starts at 2, so a run that sets no other phase,
         * such as one interrupted before any branch decides, reports failure. From the code: 0
         * follows a successful restore, 1 a cancel, 3 a usable or skipped signal, 4 a finished
         * router guide, 5 only setPhase(), 6 a shown setup step, and 7 or 8 a Wi-Fi the app did
         * not switch on itself.
         */
        public int phase = 2;
        public PrinterDevice printer = null;
        public Context context;
        /**
         * Last answer from setResultCode(); it is only meaningful right after awaitSignal()
         * returns.
         */
        public int result;
        public boolean signaled;
        /**
         * A CountDownLatch cannot be reset, so a new one is stored before each post; the posted
         * Runnable reads this field when it runs and counts down that new latch.
         */
        public CountDownLatch latch;
        /**
         * weakWarned and retryWarned go back to true at the start of every runConnectionFlow()
         * pass, so the weak-signal and weak-signal-retry events are tracked at most once per pass.
         */
        public boolean weakWarned;
        public boolean retryWarned;
        /**
         * Set from start()'s retry flag. It makes every pass count as a retry and makes the
         * Wi-Fi-on branch wait for the network before checking it.
         */
        public boolean retryRequested;

        public RestoreTask(@NonNull PrinterDevice printer, NetworkRestoreUseCase.RestoreCallback callback, boolean retry) {
            this.retryRequested = false;
            this.context = MyApplication.getAppContext();
            this.result = 0;
            // Starts lowered; awaitSignal() lowers it again after each answer it takes.
            this.signaled = false;
            this.latch = new CountDownLatch(1);
            this.printer = printer;
            this.callback = callback;
            this.retryRequested = retry;
        }

        @Override
        public Object call() {
            try {
                // Paired with onScanProgress(1) after the flow; runRestore() calls the same two in
                // the reverse order around its own wait.
                this.networkBinding.onScanComplete(1);
                // 初回は無条件に runConnectionFlow() が実行される
                //  retry が true ⇒「リトライから実行された」という意味なので適宜処理分岐される
                boolean retry = false;
                // runConnectionFlow() returns true only after the app has switched Wi-Fi on
                // itself, so the next pass runs with retry true and Wi-Fi now enabled.
                while (true) {
                    retry = this.runConnectionFlow(retry);
                    if (!retry) {
                        break;
                    }
                }
            } catch (InterruptedException interrupted) {
            }

            this.networkBinding.onScanProgress(1);
            // This switch only records analytics and event logs. Phases 3 and 6 record nothing,
            // and a phase outside 0 to 8 throws.
            switch (this.phase) {
            case 0:
                AnalyticsTracker.track("NWRestoreSuccess");
                EventLogger.logEvent(this.printer, SettingsStore.getInstance(), "NWDiagnosisSuccess", 1);
                break;
            case 1:
                AnalyticsTracker.track("NWRestoreCancel");
                EventLogger.logEvent(this.printer, SettingsStore.getInstance(), "NWDiagnosisCancel", 1);
                break;
            case 2:
                AnalyticsTracker.track("NWRestoreFailed");
                EventLogger.logEvent(this.printer, SettingsStore.getInstance(), "NWDiagnosisFailure", 1);
                break;
            case 3:
            case 6:
                break;
            case 4:
            case 7:
            case 8:
                AnalyticsTracker.track("NWRestoreGuideOther");
                break;
            case 5:
                AnalyticsTracker.track("NWRestoreStop");
                EventLogger.logEvent(this.printer, SettingsStore.getInstance(), "NWDiagnosisCancel", 1);
                break;
            default:
                throw new RuntimeException("Unknown result.");
            }

            // This switch posts the closing step. Phases 0 and 2 show the result, then wait for
            // one more setResultCode() whose value is not read before closing the screen. Phases
            // 1, 4 and 5 close at once, and 3 opens printer selection. Phase 6 posts nothing,
            // because its dialog was already shown during the flow.
            switch(this.phase) {
            case 0:
            case 2:
                this.handler.post(new SetResultRunnable(this));

                try {
                    // An interrupt here is swallowed and the screen is still closed.
                    this.awaitSignal();
                } catch (InterruptedException interrupted) {
                }

                this.handler.post(new RestoreDoneRunnable(this));
                break;
            case 1:
            case 4:
            case 5:
                this.handler.post(new RetryRunnable(this));
                break;
            case 3:
                this.handler.post(new PrinterSetupRunnable(this));
                break;
            case 6:
                break;
            case 7:
                this.handler.post(new StopRunnable(this));
                break;
            case 8:
                this.handler.post(new ZeroStepRunnable(this));
                break;
            default:
                throw new RuntimeException("Unknown result.");
            }

            return null;
        }

        /**
         * Runs one pass and returns whether call() should run another; every other outcome is left
         * in phase. There are three branches: Wi-Fi off, network available with a signal check,
         * and no network with a restore guide or router/direct setup.
         */
        public final boolean runConnectionFlow(boolean retry) throws InterruptedException {
            retry = retry || this.retryRequested;
            this.retryWarned = true;
            this.weakWarned = true;
            if (retry) {
                AnalyticsTracker.track("NWRestoreRetry");
            }

            // With Wi-Fi off the user is asked to enable it. Answer 1 enables it, 2 ends as phase
            // 2, 8 ends as phase 1, and any other answer throws.
            if (!((WifiManager)this.context.getApplicationContext().getSystemService("wifi")).isWifiEnabled()) {
                AnalyticsTracker.track("NWRestoreConfirmEnableWifi");
                this.handler.post(new WifiEnableRunnable(this));
                this.awaitSignal();
                switch (this.result) {
                    case 1:
                        // When isScopedStorageEnabled() is false, the app turns Wi-Fi on itself
                        // and waits up to 20 s for a network. Otherwise
                        // isSettingsPageAvailable(context, 5) picks phase 7 or 8, which call()
                        // turns into StopRunnable or ZeroStepRunnable.
                        if (!ImageUtil.isScopedStorageEnabled()) {
                            ((WifiManager)this.context.getApplicationContext().getSystemService("wifi")).setWifiEnabled(true);
                            this.waitForWifi();
                            return true;
                        }

                        if (ImageUtil.isSettingsPageAvailable(this.context, 5)) {
                            this.phase = 7;
                        } else {
                            this.phase = 8;
                        }
                        break;
                    case 2:
                        this.phase = 2;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    default:
                        throw new RuntimeException("");
                    case 8:
                        this.phase = 1;
                }

                return false;
            } else {
                // On a retry the network gets up to 20 s to come up before the availability check
                // below.
                if (this.retryRequested) {
                    this.waitForWifi();
                }

                if (PrinterHelper.isNetworkAvailable(this.context)) {
                    boolean finished = false;

                    int signal;
                    do {
                        // Level 10 is used when no Wi-Fi info is available, and it counts as a
                        // strong signal.
                        signal = 10;
                        WifiManager wifiManager = (WifiManager)this.context.getApplicationContext().getSystemService("wifi");
                        if (wifiManager != null) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                // With 10 levels, calculateSignalLevel() returns 0 to 9.
                                signal = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10);
                            }
                        }

                        // Levels 0 to 5 count as weak: level 5 asks the user, while level 6 ends
                        // the pass in phase 3. Answer 2 skips to phase 3, 8 cancels, 9 measures
                        // the signal again and may ask again, and any other answer throws.
                        if (5 >= signal) {
                            if (this.weakWarned) {
                                this.weakWarned = false;
                                AnalyticsTracker.track("NWRestoreBadIntensityPhone");
                            }

                            this.handler.post(new SignalCheckRunnable(this));
                            this.awaitSignal();
                            switch (this.result) {
                                case 2:
                                    AnalyticsTracker.track("NWRestoreBadIntensityPhoneSkip");
                                    this.phase = 3;
                                    finished = true;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                default:
                                    throw new RuntimeException("");
                                case 8:
                                    this.phase = 1;
                                    finished = true;
                                    break;
                                case 9:
                                    if (this.retryWarned) {
                                        this.retryWarned = false;
                                        AnalyticsTracker.track("NWRestoreBadIntensityPhoneRetry");
                                    }
                                    break;
                            }
                        } else {
                            this.phase = 3;
                            finished = true;
                        }
                    } while(!finished);

                    return false;
                } else {
                    boolean answeredYes = false;
                    // With no network and connection type 2, guide 3 is shown. A cancel ends the
                    // flow; after each other unconfirmed answer a restore is tried, and the flow
                    // stops with phase 0 as soon as one succeeds.
                    if (this.printer != null && this.printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                        AnalyticsTracker.track(PrinterHelper.getRestoreGuideKey(3));

                        while(!this.showGuide(3)) {
                            if (this.phase == 1) {
                                return false;
                            }
                            if (this.runRestore()) {
                                this.phase = 0;
                                return false;
                            }
                        }

                        // Once guide 3 is confirmed, one more restore is tried. If it fails, the
                        // user is asked about printer setup: answer 1 leads to phase 6 and the
                        // result step, and answers 2 and 8 both end as phase 2.
                        if (this.runRestore()) {
                            this.phase = 0;
                            return false;
                        } else {
                            AnalyticsTracker.track("NWRestoreResetupPrinter");
                            this.handler.post(new ResetupRunnable(this));
                            this.awaitSignal();
                            switch (this.result) {
                                case 1:
                                    answeredYes = true;
                                    break;
                                case 2:
                                    this.phase = 2;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                default:
                                    throw new RuntimeException("");
                                case 8:
                                    break;
                            }

                            if (answeredYes) {
                                this.phase = 6;
                                AnalyticsTracker.track("NWRestoreRunCablelessSetupAuto");
                                // The latch waits only until ResultStepRunnable has shown its
                                // dialog, not for an answer.
                                this.latch = new CountDownLatch(1);
                                this.handler.post(new ResultStepRunnable(this));
                                this.latch.await();
                            } else {
                                this.phase = 2;
                            }

                            return false;
                        }
                    } else {
                        boolean direct = false;

                        try {
                            // A CLSS_Exception counts as no direct support, which leads straight
                            // to the router guide.
                            direct = CLSSUtility.isSupportDirectCablelessSetup(this.printer.getModelName());
                        } catch (CLSS_Exception ignored) {
                        }

                        // With direct support the user is asked about a router first. Answer 1
                        // runs the router guide; otherwise the direct-connection question follows.
                        if (direct) {
                            AnalyticsTracker.track("NWRestoreConfirmConnectRouter");
                            this.handler.post(new ConnectRouterRunnable(this));
                            this.awaitSignal();
                            switch (this.result) {
                                case 1:
                                    answeredYes = true;
                                    break;
                                case 2:
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                default:
                                    throw new RuntimeException("");
                                case 8:
                                    this.phase = 1;
                                    break;
                            }

                            if (answeredYes) {
                                this.connectRouter();
                                return false;
                            } else {
                                AnalyticsTracker.track("NWRestoreConnectDirectly");
                                this.handler.post(new ConnectDirectRunnable(this));
                                this.awaitSignal();
                                switch (this.result) {
                                    case 1:
                                        answeredYes = true;
                                        break;
                                    case 2:
                                        this.phase = 2;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    default:
                                        throw new RuntimeException("");
                                    case 8:
                                        this.phase = 1;
                                        break;
                                }

                                // Answer 1 sets phase 6 and waits only until error code 2 has been
                                // shown.
                                if (answeredYes) {
                                    this.phase = 6;
                                    AnalyticsTracker.track("NWRestoreRunCablelessSetupDirect");
                                    this.latch = new CountDownLatch(1);
                                    this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((QuestionnaireFlowPresenter)RestoreTask.this.callback).view.showErrorCode(2);
                                            RestoreTask.this.latch.countDown();
                                        }
                                    });
                                    this.latch.await();
                                } else {
                                    this.phase = 2;
                                }

                                return false;
                            }
                        } else {
                            this.connectRouter();
                            return false;
                        }
                    }
                }
            }
        }

        /**
         * Shows a progress dialog, polls isNetworkAvailable() about once a second for up to 20 s,
         * then dismisses the dialog. The first latch wait makes polling start only after the
         * dialog is up; the second makes the return come only after the dismiss has run. Returns
         * whether the network was seen.
         */
        public final boolean waitForWifi() throws InterruptedException {
            this.latch = new CountDownLatch(1);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ((QuestionnaireFlowPresenter)RestoreTask.this.callback).view.showProgressDialog();
                    RestoreTask.this.latch.countDown();
                }
            });
            this.latch.await();
            boolean found = false;
            long start = System.currentTimeMillis();

            // The time test comes first, so after 20 s no new check is made and found keeps the
            // last result. Example: if the network appears 2.5 s in, the checks at about 0, 1 and
            // 2 s fail and the one at about 3 s ends the loop with true.
            while(System.currentTimeMillis() - start < 20000L && !(found = PrinterHelper.isNetworkAvailable(this.context))) {
                Thread.sleep(1000L);
            }

            this.latch = new CountDownLatch(1);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ((QuestionnaireFlowPresenter)RestoreTask.this.callback).view.dismissErrorDialog();
                    RestoreTask.this.latch.countDown();
                }
            });
            this.latch.await();
            return found;
        }

        /**
         * Repeats the router guide until the user finishes (phase 4) or cancels (phase 1). Answer
         * 7 shows guide 4 and then asks again, unless guide 4 is cancelled.
         */
        public final void connectRouter() throws InterruptedException {
            boolean exit;
            while (true) {
                exit = false;
                AnalyticsTracker.track("NWRestoreGuideConnectRouter");
                this.handler.post(new GuideRunnable(this));
                this.awaitSignal();
                // Answers 2 to 6 and any unknown value throw. Answer 1 opens Wi-Fi settings only
                // when isFeatureEnabled() holds, the same check GuideRunnable uses to pick its
                // dialog.
                switch (this.result) {
                    case 1:
                        this.phase = 4;
                        exit = true;
                        if (PrinterHelper.isFeatureEnabled(this.context)) {
                            AnalyticsTracker.track("NWRestoreLaunchWiFiSettings");
                            this.handler.post(new OpenWifiSettingsRunnable(this));
                            exit = true;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    default:
                        throw new RuntimeException("");
                    case 7:
                        break;
                    case 8:
                        this.phase = 1;
                        exit = true;
                }

                if (exit) {
                    return;
                }

                AnalyticsTracker.track(PrinterHelper.getRestoreGuideKey(4));
                // Only a cancel in guide 4 matters here. For answers 7, then 11 in guide 4, then
                // 1, the loop runs twice and ends in phase 4.
                this.showGuide(4);
                if (this.phase == 1) {
                    return;
                }
            }

        }

        /**
         * Posts the progress dialog and waits for the UI to report the restore outcome through
         * setResultCode(): 12 returns true, 13 false, and anything else throws. The finally block
         * calls onScanComplete(1) even when the wait is interrupted.
         */
        public final boolean runRestore() throws InterruptedException {
            this.networkBinding.onScanProgress(1);

            try {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((QuestionnaireFlowPresenter)RestoreTask.this.callback).view.showProgressDialog();
                    }
                });
                this.awaitSignal();
            } finally {
                this.networkBinding.onScanComplete(1);
            }

            switch (this.result) {
                case 12:
                    return true;
                case 13:
                    return false;
                default:
                    throw new RuntimeException("");
            }
        }

        /**
         * Builds the item list and message for the category on the main thread and shows them.
         * Answer 11 returns true, 1 returns false, 8 returns false and sets phase 1, and any other
         * answer throws. Callers tell a cancel from a plain no by checking phase == 1.
         */
        public final boolean showGuide(final int category) throws InterruptedException {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    NetworkRestoreUseCase.RestoreCallback callback = RestoreTask.this.callback;
                    ArrayList items = PrinterHelper.getConfirmListItems(RestoreTask.this.context, category, null);
                    String message = PrinterHelper.getErrorMessage(RestoreTask.this.context, category);
                    ((QuestionnaireFlowPresenter)callback).view.showErrorList(items, message);
                }
            });
            this.awaitSignal();
            boolean confirmed = false;
            switch (this.result) {
                case 1:
                    break;
                case 8:
                    this.phase = 1;
                    break;
                case 11:
                    confirmed = true;
                    break;
                default:
                    throw new RuntimeException("");
            }

            return confirmed;
        }

        // Blocks until setResultCode() delivers the answer from the UI.
        public void awaitSignal() throws InterruptedException {
            synchronized(this) {
                // The loop guards against spurious wake-ups and skips the wait when the answer has
                // already arrived. Lowering the flag makes the next call wait for a new answer.
                while(!this.signaled) {
                    this.wait();
                }
                this.signaled = false;

            }
        }
    }

}
