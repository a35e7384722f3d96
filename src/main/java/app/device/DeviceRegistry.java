/*
 * Keeps the process-wide registered devices and default device in static fields, persists them
 * through DeviceStorage, and relays device-set changes from a tracking operation to a static
 * listener. saveDevices writes the list first and then the default's position;
 * trackingOperationNotify only forwards.
 */
package app.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.device.operation.CNMLTrackingDevicesOperation;

public class DeviceRegistry implements CNMLTrackingDevicesOperation.TrackingReceiver {
    @Nullable
    public static DeviceRegistry instance = null;

    @NonNull
    public static final List<DeviceInfo> registeredDevices = new ArrayList<>();
    @Nullable
    public static DeviceInfo defaultDevice = null;
    @Nullable
    public static TrackingListener listener = null;


    public interface TrackingListener {
        void onDevicesChanged(@Nullable DeviceRegistry deviceRegistry, int updateType, @Nullable List<DeviceInfo> devices);

        void onDeviceUpdated(@Nullable DeviceRegistry deviceRegistry, @NonNull DeviceInfo deviceInfo);
    }


    /**
     * Writes a snapshot of registeredDevices under the RegisteredDevices prefix, then stores the
     * default device's index in that snapshot, found by equals. A default equal to the third entry
     * stores 2; with no default or no match, -1 is stored.
     */
    public static void saveDevices() {
        ArrayList<DeviceInfo> devices = new ArrayList<>(registeredDevices);
        DeviceInfo deviceInfo = defaultDevice;
        DeviceStorage.saveDevices("RegisteredDevices", devices);
        if (deviceInfo != null) {
            int size = devices.size();
            for (int i = 0; i < size; i++) {
                if (deviceInfo.equals(devices.get(i))) {
                    DeviceStorage.saveDefaultIndex(i);
                    return;
                }
            }
        }
        DeviceStorage.saveDefaultIndex(-1);
    }


    public void trackingOperationNotify(@NonNull CNMLTrackingDevicesOperation ope, int updateType, @NonNull List<DeviceInfo> devices) {
        TrackingListener listener;
        // The static listener is read once under this object's lock and called while that lock is
        // held.
        synchronized (this) {
            listener = DeviceRegistry.listener;
            if (listener != null) {
                listener.onDevicesChanged(this, updateType, devices);
            }
        }
    }
}
