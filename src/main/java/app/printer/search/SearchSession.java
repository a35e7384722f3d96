/*
 * Start, stop and status contract for a search that reports found devices to an SnmpPrinterSearch
 * listener.
 */
package app.printer.search;

import androidx.annotation.NonNull;

public interface SearchSession {
    void start();

    void setListener(@NonNull SnmpPrinterSearch.SearchListener callback);

    void stopSearch();

    boolean isSearching();
}
