/*
 * Writes the printer network settings through the owner's executor, then marks it idle, leaves the
 * printer's network and clears connecting before reporting success. A SetupException from
 * sendPrinterApInfo skips all of this and leaves the cleanup to cancel; with NccSetupExecutor a
 * null printerAp still closes the exchange.
 */
package printer.wifi.setup;

import android.os.Build;
import android.os.Bundle;

import app.network.wifi.WifiNetworkConnector;

/**
 * An action to send user configured Wi-Fi network information to the printer.
 */
public class SendPrinterApInfoTask implements SetupWorker.Task {
    public final PrinterAp printerAp;
    public final SetupWorker owner;

    public SendPrinterApInfoTask(SetupWorker owner, PrinterAp printerAp) {
        this.owner = owner;
        this.printerAp = printerAp;
    }

    @Override
    public Bundle execute() throws SetupException {
        Bundle bundle = new Bundle();
        owner.executor.sendPrinterApInfo(printerAp);
        owner.executorBusy = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkConnector.disconnect(owner.context);
        } else {
            owner.wifiHelper.restoreWifi();
        }
        owner.connecting = false;
        bundle.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
        return bundle;
    }
}
