package app.printer.support;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * Holder for the preferences instance used for printers.
 */
public final class PrinterPrefsHolder {
    /** Shared instance of preferences for printers. */
    @Nullable
    public static SharedPreferences prefs;
}
