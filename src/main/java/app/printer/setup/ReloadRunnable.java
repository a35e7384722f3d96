/*
 * Hides loading and shows the cloud error that exits on the PrinterSetupPresenter view, which must
 * be attached.
 */
package app.printer.setup;

public class ReloadRunnable implements Runnable {
    public final RegisterListener listener;

    public ReloadRunnable(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.presenter.view.hideLoading();
        this.listener.presenter.view.showCloudErrorAndExit();
    }
}
