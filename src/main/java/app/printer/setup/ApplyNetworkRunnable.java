/*
 * Hides the loading indicator. It then shows an entry info dialog with the SSID and passphrase, or
 * shows the cloud error that exits when the SSID is null or either value is empty.
 */
package app.printer.setup;

public class ApplyNetworkRunnable implements Runnable {
    public final ConnectionListener listener;
    public final String ssid;
    public final String passphrase;

    public ApplyNetworkRunnable(ConnectionListener listener, String ssid, String passphrase) {
        this.listener = listener;
        this.ssid = ssid;
        this.passphrase = passphrase;
    }

    @Override
    public void run() {
        this.listener.presenter.view.hideLoading();
        // Example: an SSID of "" with any passphrase takes the error branch, and so does a
        // non-empty SSID with an empty passphrase.
        if ((null == this.ssid) || this.ssid.isEmpty() || this.passphrase.isEmpty()) {
            this.listener.presenter.view.showCloudErrorAndExit3();
        } else {
            this.listener.presenter.view.showEntryInfoDialog(this.ssid, this.passphrase);
        }
    }
}
