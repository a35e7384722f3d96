/*
 * Holds the PrinterSetupPresenter for sign-out callbacks; AddressRunnable, CompleteRunnable and
 * StartRunnable reach its view through it.
 */
package app.printer.setup;

import cloud.valvolia.ccs.CloudServiceClient;

public class SearchListener implements CloudServiceClient.SignOutCallback {
    public final PrinterSetupPresenter presenter;

    public SearchListener(PrinterSetupPresenter presenter) {
        this.presenter = presenter;
    }
}
