/*
 * Holds the PrinterSetupPresenter for PrinterConnectionHandler session events; DetachRunnable and
 * ReloadRunnable reach the view through it.
 */
package app.printer.setup;

import wifi.pairing.session.PrinterConnectionHandler;

public class RegisterListener implements PrinterConnectionHandler.SessionEventListener {
    public final PrinterSetupPresenter presenter;

    public RegisterListener(PrinterSetupPresenter presenter) {
        this.presenter = presenter;
    }
}
