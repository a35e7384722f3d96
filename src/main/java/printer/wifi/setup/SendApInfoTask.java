/*
 * Sends the user's network settings through the owner's executor, then marks the executor idle and
 * leaves the printer's network (WifiNetworkConnector on Android Q and later, restoreWifi before).
 * Clearing connecting keeps a later cancel from disconnecting again; if sendApInfo throws, both
 * flags stay set so cancel still cleans up.
 */
package printer.wifi.setup;

import android.os.Build;
import android.os.Bundle;

import app.network.wifi.WifiNetworkConnector;

/**
 * A setup commands requests the device to save user Wi-Fi network Information.
 */
public class SendApInfoTask implements SetupWorker.Task {

    public final SetupWorker owner;
    public final ApInfo apInfo;

    public SendApInfoTask(SetupWorker owner, ApInfo apInfo) {
        this.owner = owner;
        this.apInfo = apInfo;
    }

    @Override
    public Bundle execute() throws SetupException {
        Bundle bundle = new Bundle();
        owner.executor.sendApInfo(apInfo);
        bundle.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
        owner.executorBusy = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkConnector.disconnect(owner.context);
        } else {
            owner.wifiHelper.restoreWifi();
        }
        owner.connecting = false;
        return bundle;
    }
}
