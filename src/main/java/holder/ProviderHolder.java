/*
 * Wraps a PrinterRegistry in a public field marked non-null; the constructor stores its argument
 * without checking it.
 */
package holder;

import androidx.annotation.NonNull;

import app.printer.core.PrinterRegistry;

public class ProviderHolder {
    @NonNull
    public PrinterRegistry registry;

    public ProviderHolder(@NonNull PrinterRegistry registry) {
        this.registry = registry;
    }
}
