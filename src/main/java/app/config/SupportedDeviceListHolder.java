/*
 * Holds one shared plist array node in a static field, null until assigned.
 */
package app.config;

import androidx.annotation.Nullable;

public class SupportedDeviceListHolder
{
    @Nullable
    public static PlistParser.PlistArrayNode value = null;
}
