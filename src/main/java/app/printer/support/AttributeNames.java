/*
 * Keeps a fixed list of twenty printer attribute names and exposes it through the key-list
 * provider interface. The static block fills the shared list once, in declaration order, when the
 * class loads. get() hands each caller its own copy of that list.
 */
package app.printer.support;

import androidx.annotation.NonNull;

import app.device.KeyListProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer attribute names, provided as a {@link KeyListProvider} implementation.
 */
public class AttributeNames implements KeyListProvider {
    /** List of attribute names. */
    @NonNull
    public static final List<String> ATTRIBUTE_NAMES = new ArrayList<>();

    static {
        // Insertion order is kept, so callers of get() see the names in exactly this sequence.
        ATTRIBUTE_NAMES.add("MACAddress");
        ATTRIBUTE_NAMES.add("ModelName");
        ATTRIBUTE_NAMES.add("DeviceName");
        ATTRIBUTE_NAMES.add("IPAddress");
        ATTRIBUTE_NAMES.add("IPv6Address");
        ATTRIBUTE_NAMES.add("FunctionType");
        ATTRIBUTE_NAMES.add("PrintFeedDirection");
        ATTRIBUTE_NAMES.add("PrintSupportType");
        ATTRIBUTE_NAMES.add("BDLSupportType");
        ATTRIBUTE_NAMES.add("BDLImageSupportType");
        ATTRIBUTE_NAMES.add("BDLJPEGSupportType");
        ATTRIBUTE_NAMES.add("PDFDirectSupportType");
        ATTRIBUTE_NAMES.add("IsEFI");
        ATTRIBUTE_NAMES.add("IsColor");
        ATTRIBUTE_NAMES.add("MFPStatusCode");
        ATTRIBUTE_NAMES.add("LocalizationCharacterSet");
        ATTRIBUTE_NAMES.add("Engine");
        ATTRIBUTE_NAMES.add("DeviceType");
        ATTRIBUTE_NAMES.add("PlatformId");
        ATTRIBUTE_NAMES.add("PlatformIdVersion");
    }

    @NonNull
    @Override
    public List<String> get() {
        // Copies the list so that changes a caller makes to the returned list leave
        // ATTRIBUTE_NAMES untouched for later calls.
        return new ArrayList<>(ATTRIBUTE_NAMES);
    }
}
