/*
 * Polls one printer's cartridge state on a worker thread. checkPrinter builds a CheckTask and
 * starts it. Each round searches for the printer by MAC, fetches its print status and maps the
 * cartridge error code to a display status. It then stores the status and support code on the task
 * and posts a StatusNotifier to the main thread. With a missing printer or listener, a single
 * ErrorNotifier is posted instead.
 */
package h.a.a.b.a.c.y.printerregistration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.print.image.ImageUtil;
import app.menu.ThreadedTask;
import app.printer.search.PrinterFinder;
import app.device.printer.PrinterDevice;
import app.device.network.ConnectionTypeHelper;
import app.printer.core.StatusFetcher;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

import java.util.concurrent.Callable;

public class PrinterStatusChecker extends ThreadedTask {
    /**
     * Holds the most recent task; each call replaces it without checking whether an earlier one is
     * still running.
     */
    public CheckTask checkTask;

    public void checkPrinter(@NonNull CheckListener listener, @NonNull PrinterDevice printerInfo) {
        synchronized (this) {
            this.checkTask = new CheckTask(listener, printerInfo);
            super.startTask(this.checkTask);
        }
    }

    public static class CheckTask implements Callable {
        public Handler handler;
        /**
         * Written by the worker and read by the posted notifier; 0 means the printer was not found
         * or no mapped status was read.
         */
        public int status;
        public String supportCode;
        public CheckListener listener;
        public Context context;
        public PrinterDevice printerInfo;

        public CheckTask(CheckListener listener, PrinterDevice printerInfo) {
            this.listener = null;
            this.context = MyApplication.getAppContext();
            this.handler = new Handler(Looper.getMainLooper());
            this.status = 0;
            this.supportCode = null;
            this.listener = listener;
            this.printerInfo = printerInfo;
        }

        // Reads the cartridge state about every 4 seconds and reports it on the main thread.
        @Override
        public Object call() {
            if (this.printerInfo != null && this.listener != null) {
                while (true) { try {
                    int status = 0;
                    String supportCode = null;
                    long startTime = System.currentTimeMillis();
                    PrinterFinder finder = new PrinterFinder();

                    PrinterDevice printer = this.printerInfo;
                    String searchAddress;
                    // Infra and AP connections search the broadcast address, and direct
                    // connections search an address derived from the printer's IP. Any other type
                    // throws and ends the task.
                    switch (printer.getConnectionType()) {
                        case PrinterDevice.CONNECTION_TYPE_INFRA:
                        case PrinterDevice.CONNECTION_TYPE_AP:
                            searchAddress = ImageUtil.getBroadcastAddress(this.context);
                            break;
                        case PrinterDevice.CONNECTION_TYPE_WFD:
                            searchAddress = ConnectionTypeHelper.getSearchAddress(printer.getIpAddress());
                            break;
                        default:
                            throw new RuntimeException("unknown the connection type.");
                    }

                    // A timeout argument of 4000 is passed; if the printer does not answer, the
                    // status stays 0 and nothing is fetched.
                    if (finder.findByMac(4000, searchAddress, printer) != null) {
                        StatusFetcher.PrintStatusResult result = (new StatusFetcher()).getPrintStatus(printer.getIpAddress(), this.printerInfo.getProtocolGettingStatus(), false, false);
                        if (result != null) {
                            try {
                                // Error code 0 becomes 1; 1 or 3 become 3; 2 becomes 2 with the
                                // support code; 4 or 5 become 4. Any other code, or a
                                // CLSS_Exception, leaves the status at 0.
                                switch (CLSSUtility.CLSSCheckCartridgeErrCode(result.printStatus)) {
                                    case 0:
                                        status = 1;
                                        break;
                                    case 1:
                                    case 3:
                                        status = 3;
                                        break;
                                    case 2:
                                        status = 2;
                                        supportCode = result.printStatus.support_codeID;
                                        break;
                                    case 4:
                                    case 5:
                                        status = 4;
                                }
                            } catch ( CLSS_Exception ex) {
                            }
                        }
                    }

                    // The fields are set before posting, so the notifier reads this round's
                    // values; a later round can overwrite them before an earlier notifier runs.
                    this.status = status;
                    this.supportCode = supportCode;
                    this.handler.post(new StatusNotifier(this));
                    // Each round is padded to about 4000 ms. A round that took 1500 ms waits 2500
                    // ms, and one that took 4000 ms or more starts the next round at once.
                    long remaining = 4000L - (System.currentTimeMillis() - startTime);
                    if (remaining > 0L) {
                        synchronized (this) {
                            // The wait holds this task's monitor and can return early if notified;
                            // an interrupt ends the task through the catch below.
                            this.wait(remaining);
                        }
                        continue;
                    }
                } catch (InterruptedException ex) {
                    return null;
                }}
            } else {
                this.handler.post(new ErrorNotifier(this));
                return null;
            }
        }
    }

    /**
     * Declares no methods; the notifiers cast the listener to DeviceConnectionPresenter, so any
     * other implementation fails there.
     */
    public interface CheckListener {
    }
}
