/*
 * Caches the stored printer list and hands each caller a copy. Before loading finishes, a request
 * starts a background loader and returns at once. After loading, the copy is delivered on the
 * calling thread.
 */
package h.a.a.b.a.c.y.printerregistration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import printer.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class PrinterListCache {
    public List<DeviceInfo> printers;
    public boolean loaded;

    public PrinterListCache() {
    }

    @UiThread
    public void requestPrinters(@Nullable PrinterListCache.PrinterListCallback callback) {
        ArrayList<DeviceInfo> printerList;
        synchronized (this) {
            // Until some loader marks the cache loaded, each call starts its own loader thread,
            // and that loader delivers this callback.
            if (!this.loaded) {
                new Thread(new PrinterListLoader(this, callback)).start();
                return;
            }

            printerList = new ArrayList<>(this.printers);
        }

        if (callback != null) {
            callback.onPrintersLoaded(printerList);
        }
    }

    public interface PrinterListCallback {
        @UiThread
        void onPrintersLoaded(@NonNull List<DeviceInfo> printers);
    }
}
