/*
 * Flattens a PrinterStats and a PrinterRegistration into one map of report values. toMap writes
 * the stats entries first, then copies them into a fresh map and adds every registration value. A
 * registration key equal to a stats key would therefore replace the stats value.
 */
package app.printer.model;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Objects;

/**
 * A UsageStatistics defines the usage of a printer.
 */
public class UsageStatistics {
    public PrinterStats printerInfo;
    public PrinterRegistration registration;

    public UsageStatistics(PrinterStats printerInfo, PrinterRegistration registration) {
        this.printerInfo = printerInfo;
        this.registration = registration;
    }

    public @NonNull
    HashMap<String, Object> toMap() {
        // A null printerInfo throws NullPointerException here; a null registration fails later, at
        // putAll.
        final PrinterStats nnPrinter = Objects.requireNonNull(printerInfo);
        HashMap<String, Object> map = new HashMap<>();
        String printerName = nnPrinter.printerName != null ? nnPrinter.printerName : "Unknown";
        map.put("SelectedPrinterName", printerName);
        map.put("PrintTimes", nnPrinter.printTimes);
        map.put("PrintVolume", nnPrinter.printVolume);
        map.put("ScanTimes", nnPrinter.scanTimes);
        String timestamp = DateFormat.format("yyyyMMdd", nnPrinter.timestamp.date).toString();
        map.put("Timestamp", timestamp);
        HashMap<String, Object> printerStats = new HashMap<>(map);
        printerStats.putAll(registration.values);
        return printerStats;
    }
}
