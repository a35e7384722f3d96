/*
 * Passes SessionHolder errors to CloudEulaPresenter by posting a runnable onto the presenter's
 * main-thread handler.
 */
package app.printer.setup;

import wifi.pairing.session.SessionHolder;

public class EulaListener implements SessionHolder.SessionCallback {
    public final CloudEulaPresenter presenter;

    public EulaListener(CloudEulaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(final int result) {
        // Codes 1004 and 1099 clear the view; any other code refreshes it
        if ((1004 != result) && (1099 != result)) {
            if (null == this.presenter.view) {
                return;
            }
            this.presenter.handler.post(new PostReloadRunnable(this));
            return;
        }
        if (null == this.presenter.view) {
            return;
        }
        this.presenter.handler.post(new PostDetachRunnable(this));
    }

}
