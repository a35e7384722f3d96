/*
 * Builds a DeviceInfo from a discovery property map; a null result makes the finder skip that
 * result.
 */
package app.device;

import androidx.annotation.Nullable;

import java.util.HashMap;

public interface DeviceFactory {
    @Nullable
    DeviceInfo createDevice(@Nullable HashMap<String, String> properties);
}
