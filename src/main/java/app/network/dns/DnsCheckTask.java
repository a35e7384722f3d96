/*
 * A cancellable task that checks DNS availability and then drives a DeviceFinder's search. The
 * callback must be a DeviceFinder, whose fields it updates before a find is started or abandoned.
 * A nonzero outcome clears the find operation and is reported to the finder's listener, which must
 * be a LookupResultHandler.
 */
package app.network.dns;

import android.Manifest.permission;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.device.DeviceFinder;
import app.printer.status.LookupResultHandler;
import app.support.util.AppHelper;
import app.task.CancelableTask;

import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;

public class DnsCheckTask extends CancelableTask {
    @Nullable
    public DnsCheckCallback callback = null;

    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    public DnsCheckTask() {
        super();
    }

    @Override
    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    public void run() {
        // DNS availability is queried even when the task is canceled, so useAddressKey is updated
        // either way.
        boolean existsDNS = CNMLNetwork.isExistsDNS();
        // 2: canceled, 0: go on with the search
        int result = isCanceled() ? 2 : 0;

        // The callback is read once into a local, so a concurrent reassignment cannot change it
        // between the null check and its use.
        DnsCheckCallback c = callback;
        if (c != null) {
            // DnsCheckCallback declares no methods, so the finder's fields are reached through
            // this cast.
            DeviceFinder df = (DeviceFinder)c;

            df.updateFuture = null;
            df.useAddressKey = existsDNS;

            int r = result;
            if (r == 0) {
                // a DNS name is given but no DNS server is available
                if (!AppHelper.isEmptyString(df.targetHost) && !df.useAddressKey && CNMLNetwork.isDNSName(df.targetHost)) {
                    r = 1;
                }
            }

            if (r == 0) {
                Future<?> f = df.findFuture;
                // An earlier find that is still pending is canceled first. Whatever startFind
                // returns becomes the outcome.
                if (f != null && !f.isCancelled() && !f.isDone()) {
                    f.cancel(true);
                    df.findFuture = null;
                }
                r = df.startFind();
            }
            // For example, a canceled task gives r = 2, skips startFind, and the listener receives
            // 2. A DNS name with no DNS gives 1.
            if (r != 0) {
                df.findOperation = null;
                DeviceFinder.SearchListener sl = df.listener;
                if (sl != null) {
                    LookupResultHandler handler = (LookupResultHandler) sl;
                    handler.onFindFinished(df, r);
                }
            }
        }
    }

    public interface DnsCheckCallback {
    }
}
