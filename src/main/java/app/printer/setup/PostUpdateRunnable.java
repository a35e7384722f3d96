/*
 * Hides loading and the empty message on the CloudEulaPresenter view. Unlike the other EULA
 * runnables, it does nothing if the view was detached before it runs.
 */
package app.printer.setup;

public class PostUpdateRunnable implements Runnable {
    public final EulaListener listener;

    public PostUpdateRunnable(EulaListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (null == this.listener.presenter.view) {
            return;
        }

        this.listener.presenter.view.hideLoading();
        this.listener.presenter.view.hideEmptyMessage();
    }
}
