/*
 * Runs one printer connection attempt on a background thread and reports each stage to a
 * ConnectListener. PrinterConnector wraps a single ConnectWorker, starts it through
 * ThreadedTask.startTask, and lets callers steer it while it runs. setMode hands the worker a
 * result code and releases its wait. cancel releases the wait without a code. abort marks the
 * attempt cancelled, cancels any pairing subtasks and interrupts the thread. The worker first
 * tries key-based pairing, then, for printers that support skipping the password, waits for an
 * outside mode before either finishing or starting Wi-Fi pairing.
 */
package app.menu;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.device.network.ConnectionTypeHelper;
import app.device.printer.PrinterDevice;
import app.printer.handover.HandoverController;
import app.printer.wifipairing.PairingTask;
import app.printer.wifipairing.WifiPairingTask;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrinterConnector extends ThreadedTask {

    public ConnectWorker task;

    public interface ConnectListener {

        void onCancelled();

        void onUnavailable();

        void onConnecting();

        void onPrepare();

        void onProgress(int progress);

        void onWaitStart();

        void onInterrupted();

        /**
         * Within this file the worker reports 0 or 3. It reports 3 after a cancel or interruption
         * and 0 in the other finishing paths.
         */
        void onResult(int result);

        void onPairingFinished();

        void onReset();

        boolean onPasswordCheck(String value);
    }

    /**
     * Callable run on the connector's worker thread. The fields result, connected and cancelled
     * are written from other threads: result by setMode, connected by the pairing listener, and
     * cancelled by abort. They are then read here after a wait returns.
     */
    public static class ConnectWorker extends BlockingGate implements Callable<Void> {
        public Context context;
        public PrinterDevice printer;
        public ConnectListener listener;
        public int result;
        public boolean connected;
        public boolean cancelled;
        public PairingTask searchTask;
        public WifiPairingTask passwordTask;
        public HandoverController callback;

        public ConnectWorker(PrinterDevice printerDevice, Context context, ConnectListener connectListener, int i, @NonNull HandoverController controller) {
            this.printer = printerDevice;
            this.listener = connectListener;
            this.context = context;
            this.callback = controller;
        }

        /**
         * Starts a PairingTask and parks on a one-count latch until a PairingAuthListener counts
         * it down. An interrupt also ends the wait and leaves connected false. onPairingFinished
         * is reported on both paths, and the returned value is whatever connected holds
         * afterwards.
         */
        public final boolean waitForPairing(final IjCsPrinterExtension printer, boolean fromNfc) {
            this.connected = false;
            final CountDownLatch latch = new CountDownLatch(1);
            this.searchTask = new PairingTask(printer, new PairingAuthListener(this, latch), fromNfc);
            this.searchTask.startPairing();
            this.listener.onPrepare();
            try {
                latch.await();
            } catch (InterruptedException e) {
                this.connected = false;
            }
            this.listener.onPairingFinished();
            return this.connected;
        }

        /**
         * Pairing result callback; the pairing worker sets connected through worker and counts the
         * latch down itself on success.
         */
        public static class PairingAuthListener implements PairingTask.PairingResultCallback {
            public final ConnectWorker worker;
            public final CountDownLatch latch;

            public PairingAuthListener(ConnectWorker worker, CountDownLatch latch) {
                this.worker = worker;
                this.latch = latch;
            }

            /**
             * Clears connected and releases the latch for every resultCode, so waitForPairing
             * wakes with connected false.
             */
            @Override
            public void onPairingResult(int resultCode) {
                worker.connected = false;
                latch.countDown();
            }
        }

        @Override
        public Void call() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            if (this.printer == null) {
                throw new IllegalStateException("printer cannot be null");
            }
            if (!ConnectionTypeHelper.isNetworkAvailable(this.context)) {
                this.listener.onUnavailable();
            } else if (!(this.printer instanceof IjCsPrinterExtension)) {
                this.listener.onResult(0);
            } else {
                IjCsPrinterExtension ijCsPrinterExtension = (IjCsPrinterExtension) this.printer;
                boolean hasPairingKey = ijCsPrinterExtension.getPairingKey() != null;
                if (hasPairingKey) {
                    if (waitForPairing(ijCsPrinterExtension, true)) {
                        return null;
                    }
                    if (this.cancelled) {
                        this.listener.onResult(3);
                        return null;
                    }
                }
                if (!ijCsPrinterExtension.getPasswordSkipWifiSupport()) {
                    this.listener.onResult(0);

                } else {
                    // Reset before waiting so a code left over from an earlier setMode is not
                    // read. A cancel() release, which sets no code, therefore leads to
                    // onResult(0).
                    this.result = 0;

                    this.listener.onWaitStart();

                    try {
                        // Waits until setMode or cancel releases the gate. An interrupt from
                        // abort's cancelTask lands in the catch and reports onInterrupted and then
                        // onResult(3).
                        block();
                    } catch (InterruptedException e) {
                        this.listener.onInterrupted();
                        this.listener.onResult(3);
                        return null;
                    }
                    // Mode 3 ends as cancelled, mode 2 starts Wi-Fi pairing, and any other value,
                    // including the reset 0, ends with onResult(0).
                    if (this.result == 3) {
                        this.listener.onResult(3);

                    } else if (this.result != 2) {
                        this.listener.onResult(0);

                    } else {
                        // The task is stored before it starts so that abort can reach it through
                        // passwordTask.
                        this.passwordTask = new WifiPairingTask();
                        this.passwordTask.start2(ijCsPrinterExtension, new ExtensionCallback(this, ijCsPrinterExtension));

                    }
                }
            }
            return null;
        }
    }

    public PrinterConnector(PrinterDevice printerDevice, Context context, ConnectListener connectListener, int i, @NonNull HandoverController controller) {
        this.task = new ConnectWorker(printerDevice, context, connectListener, i, controller);
    }

    /**
     * Releases the worker's wait without setting result, so the worker reads the 0 stored before
     * its wait.
     */
    public void cancel() {
        synchronized (this) {
            if (this.task != null) {
                this.task.release();
            }
        }
    }

    /**
     * The code is stored before release so the woken worker reads the new value. Both steps happen
     * under this object's monitor.
     */
    public void setMode(int mode) {
        synchronized (this) {
            if (this.task != null) {
                this.task.result = mode;
                this.task.release();
            }
        }
    }

    /**
     * Returns false when a worker thread is still alive, because startTask will not start a second
     * one.
     */
    public boolean launch() {
        synchronized (this) {
            if (this.task != null) {
                return startTask(this.task);
            }
            return false;
        }
    }

    /**
     * Sets cancelled before cancelling the subtasks so that, once waitForPairing returns, call
     * sees the flag and reports 3. cancelTask then interrupts the thread. Its return value is true
     * whenever a worker thread had been started and not yet cleared.
     */
    public boolean abort(int code) {
        boolean cancelTask;
        synchronized (this) {
            if (this.task != null) {
                this.task.cancelled = true;
                if (this.task.searchTask != null) {
                    this.task.searchTask.cancelWithCode(code);

                }
                if (this.task.passwordTask != null) {
                    this.task.passwordTask.cancelTask();

                }
            }
            cancelTask = cancelTask();
        }
        return cancelTask;
    }
}
