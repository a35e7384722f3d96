/*
 * Looks up the DNS reverse name of one IP address when run and passes the name, or null, to the
 * listener.
 */
package app.network.dns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.task.CancelableTask;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;

public class DnsReverseNameTask extends CancelableTask {
    @Nullable
    public DnsReverseNameListener listener = null;

    @Nullable
    public final String ipAddress;

    public DnsReverseNameTask(@Nullable String ip) {
        ipAddress = ip;
    }

    public void setListener(@Nullable DnsReverseNameListener l) {
        listener = l;
    }

    @Override
    public void run() {
        String name = null;
        // When canceled, the lookup is skipped, but the listener is still called with null, so it
        // learns that the task ended.
        if (!isCanceled()) {
            name = CNMLNetwork.getDNSReverseName(ipAddress);
        }
        Log2.logCall(2, this, "run", "IP Address = " + ipAddress + " >> DNS Reverse Name = " + name);
        // Reading the listener once means a concurrent setListener(null) between the check and the
        // call cannot lead to a call on null.
        DnsReverseNameListener l = listener;
        if (l != null) {
            l.dnsReverseNameOperationFinishNotify(this, name);
        }
    }

    public interface DnsReverseNameListener {
        void dnsReverseNameOperationFinishNotify(@NonNull DnsReverseNameTask task, @Nullable String name);
    }
}
