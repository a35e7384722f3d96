/*
 * Action run by the doFinally stage of PrinterConnector.observeStatus, so the binding made on
 * subscription is released once the status stream completes, errors or is disposed.
 */
package app.connection;

import app.device.printer.PrinterDevice;

import io.reactivex.functions.Action;

/**
 * Releases the printer's network binding when the status stream ends.
 */
public final class DisconnectAction implements Action {
    public final PrinterConnector connector;
    public final PrinterDevice device;

    public DisconnectAction(PrinterConnector connector, PrinterDevice device) {
        this.connector = connector;
        this.device = device;
    }

    @Override
    public final void run() {
        this.connector.unbindNetwork(this.device);
    }
}
