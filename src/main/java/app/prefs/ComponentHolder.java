package app.prefs;

import androidx.annotation.NonNull;

import app.device.printer.PrinterManager;

/**
 * Keeps the given non-null PrinterManager for callers to read.
 */
public class ComponentHolder {
    @NonNull
    public PrinterManager component;

    public ComponentHolder(@NonNull final PrinterManager component) {
        this.component = component;
    }
}
