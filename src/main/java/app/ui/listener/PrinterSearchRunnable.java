/*
 * Background task that shows a progress dialog and polls up to 20 times, one second apart, for a
 * connected address. It then dismisses the dialog and either continues on Wi-Fi or offers to
 * finish setup. UI work goes through the handler, so run this on another thread.
 */
package app.ui.listener;

import android.os.Handler;

import app.device.network.ConnectionTypeHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class PrinterSearchRunnable implements Runnable {
    public final Handler handler;
    public final SelectActivity activity;

    public PrinterSearchRunnable(SelectActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {

        // Display progress dialog.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SelectActivity.showProgressDialog(activity);
            }
        });

        // Wait up to 20 seconds for the connection to become available.
        for (int i = 0; i < 20; i++) {
            // The first check happens at once. A found address ends the wait early; at worst the
            // loop sleeps for 20 seconds.
            if (ConnectionTypeHelper.getConnectedAddress(MyApplication.getAppContext()) != null){
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // After an interrupt, nothing more is posted.
                return;
            }

        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                SelectActivity.dismissProgressDialog(activity);
                // The Wi-Fi check decides what happens next, whether or not an address was found.
                boolean wifi = ConnectionTypeHelper.isWifiConnected(activity);

                if (wifi) {
                    activity.handlePrinterState();
                } else {
                    activity.showFinishSetupDialog();
                }
            }

        });


    }

}
