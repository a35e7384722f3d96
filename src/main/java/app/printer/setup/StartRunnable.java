/*
 * Dismisses the progress dialog and shows the cloud error that exits on the PrinterSetupPresenter
 * view, which must be attached.
 */
package app.printer.setup;

public class StartRunnable implements Runnable {
    public final SearchListener listener;

    public StartRunnable(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.presenter.view.dismissProgressDialog();
        this.listener.presenter.view.showCloudErrorAndExit();
    }
}
