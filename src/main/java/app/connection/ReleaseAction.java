/*
 * Counterpart to ReleaseConsumer: when the action runs it calls unbindNetworkAfterRelease, which
 * hands the device's bindNetWorkType() to the connector's listener the same way unbindNetwork
 * does.
 */
package app.connection;

import app.device.printer.PrinterDevice;

import io.reactivex.functions.Action;

/**
 * Releases the printer's network binding.
 */
public final class ReleaseAction implements Action {
    public final PrinterConnector connector;
    public final PrinterDevice device;

    public ReleaseAction(PrinterConnector connector, PrinterDevice device) {
        this.connector = connector;
        this.device = device;
    }

    @Override
    public final void run() {
        connector.unbindNetworkAfterRelease(this.device);
    }
}
