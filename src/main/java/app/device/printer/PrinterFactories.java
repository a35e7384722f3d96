/*
 * Global mutable registry of factories. loadPrinter tries them in list order and keeps the first
 * non-null printer for a category.
 */
package app.device.printer;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public class PrinterFactories {
    public static List<PrinterFactories.PrinterFactory> factories = new ArrayList<>();

    public interface PrinterFactory {
        @Nullable
        PrinterDevice createForCategory(int category);

        @WorkerThread
        @Nullable
        PrinterDevice loadFromTransport(PrinterDevice printer);
    }
}
