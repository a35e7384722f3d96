/*
 * Saves a printer object through every store that matches its type: an IjCsPrinterExtension goes
 * to PrinterRegistry and an IjPrinter to IjPrinterStore, both with flag true. The two checks are
 * independent, so an object of both types is saved twice and one of neither type is ignored.
 */
package app.velvanex;

import android.content.Context;

import androidx.annotation.Nullable;

import app.prefs.PrinterManagerHolder;
import app.printer.core.PrinterRegistry;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import print.settings2.IjPrinter;
import print.settings2.IjPrinterStore;

public final class PrintExtensionUpdater {
    public PrinterManagerHolder  extensionHolder;

    public PrintExtensionUpdater(PrinterManagerHolder holder) {
        this.extensionHolder = holder;
    }

    public void applyExtension(@Nullable DeviceInfo extension) {
        if (this.extensionHolder != null) {
            Context context = MyApplication.getAppContext();
            if (extension instanceof IjCsPrinterExtension) {
                new PrinterRegistry(context).savePrinter((IjCsPrinterExtension) extension, true);
            }
            if (extension instanceof IjPrinter) {
                new IjPrinterStore(context).saveSettings((IjPrinter) extension, true);
            }
            return;
        }
        // Reached only when extensionHolder is null, which raises a NullPointerException; a null
        // extension saves nothing.
        throw null;
    }
}
