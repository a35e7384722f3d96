/*
 * Gives ApplyNetworkRunnable and ResetRunnable their path to the PrinterSetupPresenter and its
 * view.
 */
package app.printer.setup;

import cloud.valvolia.ccs.CloudServiceClient;

public class ConnectionListener implements CloudServiceClient.FolderCallback {
    public final PrinterSetupPresenter presenter;

    public ConnectionListener(PrinterSetupPresenter presenter) {
        this.presenter = presenter;
    }
}
