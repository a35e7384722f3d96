/*
 * Posted by EulaListener for codes 1004 and 1099; hides loading and shows the error that exits.
 */
package app.printer.setup;

public class PostDetachRunnable implements Runnable {
    public final EulaListener listener;

    public PostDetachRunnable(EulaListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.presenter.view.hideLoading();
        this.listener.presenter.view.showErrorAndExit();
    }
}
