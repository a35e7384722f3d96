/*
 * Runs one step of the search flow on the PrinterSetupPresenter view: a non-empty address opens it
 * in a browser, and an empty address finishes the screen with a result.
 */
package app.printer.setup;

public class AddressRunnable implements Runnable {
    public final String address;
    public final SearchListener listener;

    public AddressRunnable(SearchListener listener, String address) {
        this.listener = listener;
        this.address = address;
    }

    @Override
    public void run() {
        if (!this.address.isEmpty()) {
            this.listener.presenter.view.openBrowser(this.address);
        } else {
            this.listener.presenter.view.finishWithResult();
        }
    }
}
