package h.a.a.b.a.c.y.connectionpoll;

import android.content.Context;

import app.print.image.ImageUtil;
import app.menu.ThreadedTask;
import app.device.network.ConnectionTypeHelper;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class ConnectionMonitor extends ThreadedTask {

    public boolean startPolling(StatusListener listener) {
        return super.startTask(new PollTask(listener));
    }

    /**
     * Polls the Wi-Fi state every 500 ms until interrupted and reports each change through the
     * listener's menu view.
     */
    public static class PollTask implements Callable {
        public StatusListener listener;
        public int status;
        public String ssid;

        public PollTask(StatusListener listener) {
            // -1 is a value no poll produces, so the first poll always reports.
            this.status = -1;
            this.listener = listener;
        }

        // Notifies the menu view only when the status or the SSID has changed.
        public void updateStatus(int status, String ssid) {
            // Two null SSIDs count as equal, so a repeated status and SSID pair sends nothing.
            if (this.status == status && (ssid==null&&this.ssid==null || ssid!=null&&ssid.equals(this.ssid))) return;
            this.status = status;
            this.ssid = ssid;
            // The new state is recorded even when the listener has no view to show it on.
            this.listener.onConnectionStatus(status, ssid);
        }

        // Status: 0 = Wi-Fi off, 1 = Wi-Fi on without SSID or IP address, 2 = connected to the SSID.
        @Override
        public Object call() {
            Context context = MyApplication.getAppContext();
            while(true) {
                if (!ConnectionTypeHelper.isWifiConnected(context)) {
                    updateStatus(0, null);
                } else {
                    String ssid = ConnectionTypeHelper.getSsid(context);
                    if (ssid != null && ImageUtil.getWifiIpAddress(context) != null) {
                        updateStatus(2, ssid);
                    } else {
                        updateStatus(1, null);
                    }
                }
                // An interrupt is the only way out of the loop, and it ends the task with null.
                try { Thread.sleep(500); } catch (InterruptedException ex1) { break; }
            }
            return null;
        }
    }

    public interface StatusListener {
        void onConnectionStatus(int status, String ssid);
    }
}
