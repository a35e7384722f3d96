/*
 * Collects the registered printer's name and serial number in a map under fixed keys.
 * UsageStatistics.toMap merges these entries into its output. A repeated set call overwrites both
 * entries.
 */
package app.printer.model;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class PrinterRegistration {
    public HashMap<String, Object> values;

    public PrinterRegistration() {
        values = new HashMap<>();
    }

    public void setRegisteredPrinter(@NonNull String printerName, @NonNull String printerSerialNumber) {
        values.put("RegisteredPrinterSerialNumber", printerSerialNumber);
        values.put("RegisteredPrinterName", printerName);
    }
}
