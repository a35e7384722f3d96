/*
 * Wraps the device analytics service's binder and sends each hit as a one-way transaction. It
 * writes the interface token, payload map, timestamp, path and header list in that order, and the
 * receiving side must read them in the same order.
 */
package analytics.dispatch;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Client side of the device analytics service bound by AnalyticsServiceConnection.
 */
public final class AnalyticsBinder {
    public static final String DESCRIPTOR = "com.google.android.gms.analytics.internal.IAnalyticsService";
    public final IBinder remote;

    public AnalyticsBinder(IBinder remote) {
        this.remote = remote;
    }

    public void dispatch(Map<String, String> payload, long timestamp, String path, List<String> headers)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeMap(payload);
            data.writeLong(timestamp);
            data.writeString(path);
            data.writeStringList(headers);
            // FLAG_ONEWAY with a null reply returns without waiting, so no result or remote
            // exception comes back.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
