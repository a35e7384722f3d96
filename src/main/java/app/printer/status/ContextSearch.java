/*
 * Runs the process-wide DeviceFinder as a DeviceSearcher. startSearch claims the finder by
 * becoming its listener under the finder's lock. After that, the finder calls onDeviceAdded as
 * devices arrive and onFindFinished at the end. The listener slot is released on stop, on finish
 * or when the start fails.
 */
package app.printer.status;

import android.content.Context;

import androidx.annotation.NonNull;

import app.device.DeviceFinder;
import app.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import printer.device.DeviceSearcher;

/**
 * Finds office printers through the shared DeviceFinder (CNML SNMP find) and reports each one as
 * a NetworkPrinterInfo. One search at a time: the finder's listener is this searcher while it runs.
 */
public class ContextSearch implements DeviceSearcher, LookupResultHandler {
    @NonNull
    public final Context context;
    public SearchListener callback;
    /** Devices already reported during this search. */
    public final List<DeviceInfo> reported = new ArrayList<>();

    public ContextSearch(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int startSearch(SearchListener callback) {
        DeviceFinder finder = DeviceFinder.instance;
        synchronized (DeviceFinder.instance) {
            // Another search holds the finder, so this one returns -1 and changes nothing.
            if (finder.listener != null) {
                return -1;
            }
            this.callback = callback;
            reported.clear();
            finder.listener = this;
        }
        // Called outside the lock. A nonzero result releases the finder so a later search can
        // claim it.
        int result = finder.startFind();
        if (result != 0) {
            synchronized (DeviceFinder.instance) {
                finder.listener = null;
            }
            return -1;
        }
        return 0;
    }

    @Override
    public int stopSearch() {
        DeviceFinder finder = DeviceFinder.instance;
        synchronized (DeviceFinder.instance) {
            // Only the searcher that owns the finder may stop it; any other gets -1.
            if (finder.listener != this) {
                return -1;
            }
            finder.listener = null;
        }
        finder.stopFind();
        return 0;
    }

    @Override
    public void onDeviceAdded() {
        List<DeviceInfo> found;
        // The list is copied under its own lock, so the reporting below runs without holding it.
        synchronized (DeviceFinder.instance.devices) {
            found = new ArrayList<>(DeviceFinder.instance.devices);
        }
        for (DeviceInfo device : found) {
            // The check uses DeviceInfo equality. A device without a MAC is skipped but not
            // recorded, so it is checked again on the next add.
            if (reported.contains(device) || device.getMacAddress() == null) {
                continue;
            }
            reported.add(device);
            SearchListener listener = callback;
            if (listener != null) {
                listener.onDeviceFound(new NetworkPrinterInfo(device));
            }
        }
    }

    @Override
    public void onFindFinished(@NonNull DeviceFinder finder, int result) {
        synchronized (DeviceFinder.instance) {
            // The slot is cleared only if this searcher still owns it.
            if (finder.listener == this) {
                finder.listener = null;
            }
        }
        // Code 0 ends a completed pass, as the other searchers report it.
        SearchListener listener = callback;
        if (listener != null) {
            listener.onSearchError(result);
        }
    }
}
