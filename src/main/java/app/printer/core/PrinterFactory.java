/*
 * Supplies IjCsPrinterExtension instances to the printer factory registry. createForCategory
 * builds one for category 1 only. loadFromTransport copies a reference device's information into a
 * fresh instance and keeps it only if capability parsing succeeds.
 */
package app.printer.core;

import androidx.annotation.Nullable;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterFactories;
import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrinterFactory implements PrinterFactories.PrinterFactory {
    @Override
    @Nullable
    public PrinterDevice createForCategory(int name) {
        // Any category other than 1 gets null, so other factories can handle it.
        return 1 == name ? new IjCsPrinterExtension() : null;
    }

    @Nullable
    @Override
    public PrinterDevice loadFromTransport(PrinterDevice reference) {
        app.print.settings.PrinterDevice printer = new IjCsPrinterExtension();
        ImageUtil.copyDeviceInfo(reference, printer);
        // A nonzero parse result discards the copy and returns null.
        if (printer.parseCapabilities() != 0) {
            return null;
        } else {
            return printer;
        }
    }

    /**
     * Shared instance. No state is kept between calls. Qualified, as the inherited member type
     * PrinterFactory shadows this class's simple name.
     */
    public static app.printer.core.PrinterFactory INSTANCE = new app.printer.core.PrinterFactory();
}
