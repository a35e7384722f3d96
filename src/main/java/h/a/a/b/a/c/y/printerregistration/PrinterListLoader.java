/*
 * Loads the stored printers on a low-priority thread for the cache. It keeps one result, marks the
 * cache loaded and posts a copy to the callback on the main thread.
 */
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
        final ArrayList<DeviceInfo> printers;
        boolean needLoad;
        synchronized(this.cache) {
            // The check is made under the lock but acted on outside it, so two loaders started
            // before either finishes can both query the printer manager.
            needLoad = this.cache.printers==null;
        }
        // The load runs outside the cache lock, so requestPrinters is not blocked by it.
        ArrayList<DeviceInfo> found = null;
        if(needLoad) {
            found = new ArrayList<>((new PrinterManager(MyApplication.getAppContext()))
                    .getPrinters());
        }
        synchronized(this.cache) {
            // Only the first result is stored; every loader still calls its callback.
            if(this.cache.printers==null) {
                this.cache.printers = found;
            }
            // A copy is posted, so the callback can change its list without touching the cache.
            printers = new ArrayList<>(this.cache.printers);
            this.cache.loaded = true;
            // With a null callback, the list is still loaded and the cache is still marked loaded.
            if(this.listener != null) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        PrinterListLoader.this.listener.onPrintersLoaded(printers);
                    }
                });
            }

        }
    }
}
