/*
 * Turns a cloud authentication error code into a view action: 1004 and 1099 lead to
 * showCloudErrorAndExit2, and any other code except 1003 leads to showCloudErrorAndExit. Each
 * branch returns early when no view is attached. Otherwise it posts the work to the presenter's
 * handler, which hides loading before the error dialog is shown.
 */
package app.printer.setup;

import cloud.valvolia.ccs.CloudServiceClient;

public class ErrorCodeListener implements CloudServiceClient.AuthCallback {
    public final RegisterListener owner;

    public ErrorCodeListener(RegisterListener owner) {
        this.owner = owner;
    }

    public void onError(int errorCode) {
        // Code 1003 passes both checks untouched and has no effect.
        if (errorCode != 1003) {
            if (errorCode == 1004 || errorCode == 1099) {
                PrinterSetupPresenter presenter = owner.presenter;
                if (presenter.view == null) {
                    return;
                }
                presenter.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.presenter.view.hideLoading();
                        owner.presenter.view.showCloudErrorAndExit2();
                    }
                });
            } else {
                PrinterSetupPresenter presenter = owner.presenter;
                if (presenter.view == null) {
                    return;
                }
                presenter.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.presenter.view.hideLoading();
                        owner.presenter.view.showCloudErrorAndExit();
                    }
                });
            }
        }
    }
}
