/*
 * Holds one printer's counters and the date they were recorded. UsageStatistics.toMap reports a
 * null printerName as Unknown and formats the timestamp as yyyyMMdd.
 */
package app.printer.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PrinterStats {
    public String printerName;
    public int printTimes;
    public int printVolume;
    public int scanTimes;
    public DateRecord timestamp;

    public PrinterStats(@Nullable String printerName,
                        int printedTimes,
                        int printVolume, int scanTimes,
                        @NonNull DateRecord timestamp) {
        this.printerName = printerName;
        this.printTimes = printedTimes;
        this.printVolume = printVolume;
        this.scanTimes = scanTimes;
        this.timestamp = timestamp;
    }
}
