package h.a.a.b.a.c.y.printerregistration;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.device.printer.PrinterManager;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import java.util.ArrayList;

public class PrinterListLoader implements Runnable {
    public final PrinterListCache.PrinterListCallback listener;
    public final PrinterListCache cache;

    public PrinterListLoader(PrinterListCache cache, PrinterListCache.PrinterListCallback listener) {
        this.cache = cache;
        this.listener = listener;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ArrayList<DeviceInfo> printers;
        // The cache lock is held for the whole load, so requestPrinters blocks until it ends.
        synchronized(this.cache) {
            // Only the first loader loads. A later loader, started before loaded was set, finds
            // printers non-null and never calls its callback.
            if(this.cache.printers==null) {
                this.cache.printers = (new PrinterManager(MyApplication.getAppContext()))
                        .getPrinters();
                // The callback receives a copy, so changes to it leave the cache untouched.
                printers = new ArrayList<>(this.cache.printers);
                this.cache.loaded = true;
                if(this.listener != null) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            PrinterListCache.PrinterListCallback callback = PrinterListLoader.this.listener;
                            callback.onPrintersLoaded(printers);
                        }
                    });
                }
            }

        }
    }
}
