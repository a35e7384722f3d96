/*
 * Static, process-wide slots for the current image source, the selected printer, and the paper and
 * auto setting flags.
 */
package app.cache;

import app.cache.panel.ImageSource;
import printer.device.DeviceInfo;

public class CacheSettings implements Loadable {
    public static ImageSource mode = ImageSource.NONE;
    public static DeviceInfo printer = null;
    public static boolean paperSettingChanged = false;
    public static boolean autoSettingOn = false;
}
