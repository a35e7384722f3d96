/*
 * Hides loading and calls showCloudErrorAndExit3 on the PrinterSetupPresenter view, which must be
 * attached.
 */
package app.printer.setup;

public class ResetRunnable implements Runnable {
    public final ConnectionListener listener;

    public ResetRunnable(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.presenter.view.hideLoading();
        this.listener.presenter.view.showCloudErrorAndExit3();
    }
}
