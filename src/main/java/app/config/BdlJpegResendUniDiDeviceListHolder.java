/*
 * Keeps one process-wide plist array node in a static field, null until something assigns it.
 */
package app.config;

import androidx.annotation.Nullable;

public final class BdlJpegResendUniDiDeviceListHolder
{

    @Nullable
    public static PlistParser.PlistArrayNode value = null;
}
