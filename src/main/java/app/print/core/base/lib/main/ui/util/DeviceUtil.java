package app.print.core.base.lib.main.ui.util;

import android.os.Build;

/**
 * Facts about the device the screens branch on.
 */
public class DeviceUtil {

    /** Android 6.0 (API 23) and later: images are listed without a folder filter. */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
