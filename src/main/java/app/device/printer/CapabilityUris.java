/*
 * Holds a constant content URI for capability data, parsed once.
 */
package app.device.printer;

import android.net.Uri;

public class CapabilityUris {
    public static final Uri CAPABILITY_URI = Uri.parse("content://canon.ij.printer.capability.data2");
}
