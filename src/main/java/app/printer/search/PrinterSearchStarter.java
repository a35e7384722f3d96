/*
 * Reconnects to a known printer on a worker thread, resolves its full details and posts the result
 * code to a callback on the main thread. search starts a SearchTask unless one is running. The
 * task's call binds the network: the default network for Wi-Fi Direct, Wi-Fi for other connection
 * types. It then retries until the printer answers and passes it to PrinterResolver. The finally
 * block releases the same binding that was acquired, chosen by the same connection-type test.
 */
package app.printer.search;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.device.printer.PrinterDevice;
import app.menu.ThreadedTask;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.printer.network.NetworkBinder;
import app.wifi.p2p.WifiDirectConnector;

import printer.device.DeviceInfo;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class PrinterSearchStarter extends ThreadedTask {

    /**
     * A request made while a task runs is dropped, and its callback is never told.
     */
    public void search(PrinterDevice printer, SearchCallback searchCallback) {
        if (super.isRunning()) {
            return;
        }
        super.startTask(new SearchTask(printer, searchCallback));
    }

    public static class SearchTask implements Callable<PrinterDevice> {
        @Nullable
        public final SearchCallback callback;

        public final PrinterResolver resolver;
        public final PrinterFinder finder;
        @NonNull
        public PrinterDevice printer;

        public SearchTask(@NonNull PrinterDevice printer, @Nullable SearchCallback callback) {
            this.printer = printer;
            this.callback = callback;
            this.resolver = new PrinterResolver();
            this.finder = new PrinterFinder();
        }

        /**
         * Posts to the main looper so onFound runs on the UI thread, as the interface annotates.
         * With a null callback nothing is posted.
         */
        public final void notifyResult(final int resultCode, final DeviceInfo device) {
            if(this.callback == null) {
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {
                        callback.onFound(resultCode, device);
                    }
                }
            });
        }


        @Override
        public PrinterDevice call() {
            PrinterDevice resolvedDevice = null;
            int printType = printer.getConnectionType();

            try {
                if (printType == PrinterDevice.CONNECTION_TYPE_WFD) {
                    // Wi-Fi Direct: retry the connection until it succeeds
                    NetworkBinder.acquireDefault("bind-network-fetch");

                    WifiDirectConnector connector = new WifiDirectConnector(MyApplication.getAppContext());
                    // Retries every 500 ms with no attempt limit. Each failure records the same
                    // code and sets ipError, and the add methods drop the repeated code.
                    while (connector.connect(printer) != 0) {
                        String strErr = PrinterHelper.concatWithZeros("1", "002");
                        if (printer.getProtocolSearching() == 0) {
                            SearchErrorLog.addBjnpError(strErr);
                        } else {
                            SearchErrorLog.addChmpError(strErr);
                        }

                        SearchErrorLog.ipError = true;

                        Thread.sleep(500L);
                    }
                }
                else {
                    // Search the local network until the printer's MAC address answers
                    NetworkBinder.acquireWifi("bind-network-fetch");

                    String ip = ImageUtil.getBroadcastAddress(MyApplication.getAppContext());
                    // Each findByMac call searches the broadcast address for up to 10000 ms, and
                    // the loop retries with no attempt limit. A successful call has already
                    // written the current IP address into printer before resolve uses it.
                    while (finder.findByMac(10000, ip, printer) == null) {
                        String strErr = PrinterHelper.concatWithZeros("1", "002");
                        if (printer.getProtocolSearching() == 0) {
                            SearchErrorLog.addBjnpError(strErr);
                        } else {
                            SearchErrorLog.addChmpError(strErr);
                        }

                        SearchErrorLog.ipError = true;
                    }
                }
                resolvedDevice = resolver.resolve(printer, true);
                notifyResult((resolvedDevice == null)? -1 : 0, resolvedDevice);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared, so code after
                // this task can still see the interruption.
                Thread.currentThread().interrupt();
                resolvedDevice = null;
                notifyResult(1, null);
            }
            finally {
                if (printType == PrinterDevice.CONNECTION_TYPE_WFD) {
                    NetworkBinder.releaseDefault("bind-network-fetch");
                }
                else {
                    NetworkBinder.releaseWifi("bind-network-fetch");
                }
            }
            return resolvedDevice;
        }

    }

    /**
     * Both methods run on the UI thread; notifyResult posts onFound there.
     */
    public interface SearchCallback {
        @UiThread
        void onFound(int resultCode, DeviceInfo device);
        @UiThread
        void onFailed(int resultCode);
    }
}
