/*
 * Decides whether an updated device may enter the finder's result lists; false drops it.
 */
package app.device;

import androidx.annotation.Nullable;

public interface DeviceFilter {
    boolean accept(@Nullable DeviceInfo deviceInfo);
}
