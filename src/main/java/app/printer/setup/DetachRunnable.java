/*
 * Hides loading and calls showCloudErrorAndExit2 on the PrinterSetupPresenter view reached through
 * a RegisterListener; that view must be attached.
 */
package app.printer.setup;

public class DetachRunnable implements Runnable {
    public final RegisterListener listener;

    public DetachRunnable(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.presenter.view.hideLoading();
        this.listener.presenter.view.showCloudErrorAndExit2();
    }
}
