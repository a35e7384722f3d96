/*
 * Dismisses the progress dialog and calls showCloudErrorAndExit2 on the PrinterSetupPresenter
 * view, which must be attached when this runs.
 */
package app.printer.setup;

public class CompleteRunnable implements Runnable {
    public final SearchListener listener;

    public CompleteRunnable(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.presenter.view.dismissProgressDialog();
        this.listener.presenter.view.showCloudErrorAndExit2();
    }
}
