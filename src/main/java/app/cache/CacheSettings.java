package app.cache;

import app.cache.panel.ImageSource;
import printer.device.DeviceInfo;

/**
 * Process-wide state in static fields, starting as NONE, null and false.
 */
public class CacheSettings implements Loadable {
    public static ImageSource status = ImageSource.NONE;
    public static DeviceInfo listener = null;
    public static boolean isReady = false;
    public static boolean isBusy = false;
}
