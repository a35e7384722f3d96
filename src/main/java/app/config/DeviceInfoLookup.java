/*
 * Loads a device information plist asset into a shared dictionary on first use, then answers
 * key-presence checks and nested integer lookups from it. Both methods repeat the same load check,
 * so whichever is called first triggers the parse. If the asset fails to load or its root is not a
 * dictionary, the field stays null and the next call tries again.
 */
package app.config;

import androidx.annotation.Nullable;

public final class DeviceInfoLookup {
    @Nullable
    public static PlistParser.PlistDictNode deviceInfo = null;

    /**
     * Returns true only when the table loaded and the key maps to a non-null value; a null key
     * gives false without any lookup.
     */
    public static boolean containsKey(@Nullable String key) {
        PlistParser.PlistNode node;
        if (deviceInfo == null) {
            node = PlistParser.loadAsset("driver/plist/DeviceStaticInfo.plist");
            if (node instanceof PlistParser.PlistDictNode) {
                deviceInfo = (PlistParser.PlistDictNode)node;
            }
        }
        return deviceInfo != null && key != null && deviceInfo.getValue(key) != null;
    }

    @Nullable
    public static String lookupString(@Nullable String section, @Nullable String key) {
        PlistParser.PlistNode node;
        if (deviceInfo == null) {
            node = PlistParser.loadAsset("driver/plist/DeviceStaticInfo.plist");
            if (node instanceof PlistParser.PlistDictNode) {
                deviceInfo = (PlistParser.PlistDictNode)node;
            }
        }
        if (deviceInfo != null && section != null) {
            Object entry = deviceInfo.getValue(section);
            if (entry instanceof PlistParser.PlistDictNode) {
                entry = ((PlistParser.PlistDictNode)entry).getValue(key);
                // Only Integer entries are returned, as decimal text; for example an Integer 300
                // yields "300", while strings, reals or a missing inner key give null.
                if (entry instanceof Integer) {
                    return String.valueOf(entry);
                }
            }
        }
        return null;
    }

}
