/*
 * Hides loading and shows the empty state on the CloudEulaPresenter view, which must be attached
 * when this runs.
 */
package app.printer.setup;

public class PostFinishRunnable implements Runnable {
    public final EulaListener listener;

    public PostFinishRunnable(EulaListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.presenter.view.hideLoading();
        this.listener.presenter.view.showEmptyState();
    }
}
