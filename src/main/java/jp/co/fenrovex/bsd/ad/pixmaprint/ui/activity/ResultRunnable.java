/*
 * Applies a PLI setting result on the UI thread. Result 0 stores the connected apparatus name and
 * the agreement value on the printer, saves it, and then continues the flow that sent PLI: a what
 * 5 reload for service registration, or a Connect ID request. Result 1 closes the progress dialog
 * and removes the dialogs the activity may have created. Any other result ends a pending
 * registration or Connect ID flow with dialog 6.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import app.device.printer.PrinterDevice;
import app.notice.AnalyticsTracker;

public class ResultRunnable implements Runnable {

    public final PliResultListener listener;
    public final int result;

    public ResultRunnable(PliResultListener listener, int result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        if (this.result == 0) {
            if (this.listener.activity.mSendPliFromRegistration)
                AnalyticsTracker.getInstance().logEvent("SendPliSetting", this.listener.activity.mPrinter.getModelName(), 1L);

            ((PrinterDevice) this.listener.activity.mPrinter).updateConnectedApparatusName(this.listener.activity);
            ((PrinterDevice) this.listener.activity.mPrinter).setPliAgreement(this.listener.activity.mPliAgreementValue);
            this.listener.activity.networkComponents.save(this.listener.activity.mPrinter);
            // Each flag is cleared before its follow-up step runs, so a later result cannot repeat
            // that step.
            if (this.listener.activity.mSendPliFromRegistration) {
                this.listener.activity.mSendPliFromRegistration = false;
                this.listener.activity.reloadPrinter(5);
            }

            if (this.listener.activity.mPliInProgress) {
                this.listener.activity.mPliInProgress = false;
                this.listener.activity.startConnectIdRequest();
            }
        } else {
            if (this.result == 1) {
                if (this.listener != null) {
                    // Both steps swallow exceptions, since dismissing or removing a dialog id that
                    // was never shown can throw.
                    try {
                        this.listener.activity.dismissDialog(1);
                    } catch (Exception e) {
                    }
                    try {
                        this.listener.activity.removeDialog(1);
                        this.listener.activity.removeDialog(1);
                        this.listener.activity.removeDialog(4);
                        this.listener.activity.removeDialog(5);
                        this.listener.activity.removeDialog(6);
                    } catch (Exception e) {
                    }

                    return;
                }

                throw null;
            }

            if (this.listener.activity.mSendPliFromRegistration)
                AnalyticsTracker.getInstance().logEvent("FailedToSendPliSetting", this.listener.activity.mPrinter.getModelName(), 1L);


            // Both flags are cleared together, so a failure ends whichever flow was waiting on the
            // PLI send.
            if (this.listener.activity.mSendPliFromRegistration || this.listener.activity.mPliInProgress) {
                this.listener.activity.mPliInProgress = false;
                this.listener.activity.mSendPliFromRegistration = false;
                this.listener.activity.showDialog(6);
            }
        }

    }
}
