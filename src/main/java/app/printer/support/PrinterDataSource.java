package app.printer.support;

import android.util.SparseArray;

import androidx.annotation.Nullable;

/**
 * Data source for printer data.
 */
public interface PrinterDataSource {
    /**
     * Retrieve MAC address.
     *
     * @return MAC address.
     */
    @Nullable
    String getMacAddress();

    /**
     * Retrieve IP address.
     *
     * @return IP address.
     */
    @Nullable
    String getIpAddress();

    /**
     * Retrieve platform ID.
     *
     * @return platform ID.
     */
    int getPlatformId();

    /**
     * Retrieve entries from data source.
     *
     * @param attrId attribute identifier to retrieve appropriate data object.
     * @return data entries or {@code null}.
     */
    @Nullable
    SparseArray<Object> getEntries(int attrId);
}
