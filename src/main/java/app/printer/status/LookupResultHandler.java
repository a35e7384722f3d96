package app.printer.status;

import androidx.annotation.NonNull;

import app.device.DeviceFinder;

/**
 * What DeviceFinder (and DnsCheckTask for it) tells its listener: a device was added to the
 * finder's device list, and the find ended with a result code (0 success).
 */
public interface LookupResultHandler extends DeviceFinder.SearchListener {
    void onDeviceAdded();

    void onFindFinished(@NonNull DeviceFinder finder, int result);
}
