/*
 * Forwards the printer list loaded by the cache to the select presenter, along with the index
 * fixed when this callback was created.
 */
package app.printer.setup;

import androidx.annotation.NonNull;

import java.util.List;

import h.a.a.b.a.c.y.printerregistration.PrinterListCache;
import printer.device.DeviceInfo;

public class ListResultCallback implements PrinterListCache.PrinterListCallback {
    public final PrinterSelectPresenter owner;
    public final int index;

    public ListResultCallback(PrinterSelectPresenter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onPrintersLoaded(@NonNull List<DeviceInfo> printers) {
        owner.onPrinterChosen(index, printers);
    }
}
