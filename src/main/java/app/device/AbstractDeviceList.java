/*
 * Base state for a device search: the result list, plus an optional factory, key provider and
 * filter that shape how results are built, updated and accepted.
 */
package app.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDeviceList {
    @NonNull
    public final List<DeviceInfo> devices = new ArrayList<>();
    @Nullable
    public DeviceFactory factory = null;
    @Nullable
    public KeyListProvider keyProvider = null;
    @Nullable
    public DeviceFilter filter = null;
}
