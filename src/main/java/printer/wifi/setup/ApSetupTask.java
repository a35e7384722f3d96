/*
 * Runs the printer's direct setup through the owner's executor, then joins the device to the
 * access point that setup returns and reports the outcome in a Bundle under msg_status. On Android
 * 10 and later the owner's callback handler makes the connection while this thread blocks on
 * owner.latch. On earlier versions a WifiConnector connects directly. owner.connecting is cleared
 * only on success.
 */
package printer.wifi.setup;

import android.os.Bundle;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import app.device.network.ConnectionTypeHelper;

public class ApSetupTask implements SetupWorker.Task {

    public final SetupWorker owner;

    public ApSetupTask(SetupWorker owner) {
        this.owner = owner;
    }

    @Override
    public Bundle execute() throws SetupException {

        Bundle result = new Bundle();
        
        int retry = 0;
        // executorBusy is cleared only after executeDirectSetup returns, so a flag left set by a
        // run that threw makes this run a retry.
        if(owner.executorBusy) retry = 1;
        owner.executorBusy = true;
        PrinterAp printerAp = owner.executor.executeDirectSetup(retry > 0);
        owner.executorBusy = false;
        
        owner.pendingConnector = new WifiConnector(owner.context, 2);
        
        // from Android 10 on the handler makes the connection; repeat until the printer's SSID is reached
        while(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // A new latch is stored before each message so that the handler counts down the latch
            // this thread is waiting on.
            owner.latch = new CountDownLatch(1);
            Message msg = new Message();
            msg.what = 11;
            Bundle data = new Bundle();
            data.putString("ssid", printerAp.ssid);
            data.putString("password", printerAp.password);
            msg.setData(data);
            owner.callbackHandler.sendMessage(msg);
            try {
                owner.latch.await();
            } catch (InterruptedException e) {
                // Interruption is reported as 2, the same value that a -1 connector result maps
                // to.
                result.putInt("msg_status", 2);
                return result;
            }
            //verification
            if(ConnectionTypeHelper.isSameSsid(ConnectionTypeHelper.getConnectedSsid(owner.context), printerAp.ssid)) {
                owner.connecting = false;
                result.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
                return result;
            }
            // On an SSID mismatch, message 12 is sent and awaited before the next attempt.
            owner.latch = new CountDownLatch(1);
            owner.callbackHandler.sendEmptyMessage(12);
            try {
                owner.latch.await();
            } catch (InterruptedException e) {
                result.putInt("msg_status", 2);
                return result;
            }
        }

        // Reached only below Android 10, because the loop above exits only by returning.
        int connResult = owner.pendingConnector.connect(printerAp.ssid, printerAp.password);
        switch (connResult) {
            case 1: {

                owner.connecting = false;
                result.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
                // Only a successful connection carries the PrinterAp, as a parcelable under
                // msg_printerap.
                result.putParcelable("msg_printerap", printerAp);
            } break;
            case -1: {
                result.putInt("msg_status", 2);
            } break;
            default: {
                result.putInt("msg_status", -1);
            } break;
        }

        return result;
    }
}
