/*
 * Posted by EulaListener for error codes other than 1004 and 1099; hides loading and shows the
 * cloud error that exits.
 */
package app.printer.setup;

public class PostReloadRunnable implements Runnable {
    public final EulaListener listener;

    public PostReloadRunnable(EulaListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.presenter.view.hideLoading();
        this.listener.presenter.view.showCloudErrorAndExit();
    }
}
