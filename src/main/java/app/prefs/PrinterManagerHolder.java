/*
 * Wraps one PrinterManager so it can be passed around and replaced through a public field.
 */
package app.prefs;

import androidx.annotation.NonNull;

import app.device.printer.PrinterManager;

public class PrinterManagerHolder {
    /**
     * Not final: anyone holding this object can reassign the manager.
     */
    @NonNull
    public PrinterManager printerManager;

    public PrinterManagerHolder(@NonNull final PrinterManager printerManager) {
        this.printerManager = printerManager;
    }
}
