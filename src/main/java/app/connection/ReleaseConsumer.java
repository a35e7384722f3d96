/*
 * Subscription callback for the configuration path: it calls bindNetworkForConfig, whose steps
 * match bindNetwork, with the incoming Disposable; ReleaseAction later undoes the binding through
 * unbindNetworkAfterRelease.
 */
package app.connection;

import app.device.printer.PrinterDevice;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Binds the printer's network type on subscription.
 */
public final class ReleaseConsumer implements Consumer {
    public final PrinterConnector connector;
    public final PrinterDevice device;

    public ReleaseConsumer(PrinterConnector connector, PrinterDevice device) {
        this.connector = connector;
        this.device = device;
    }

    @Override
    public final void accept(Object t) { connector.bindNetworkForConfig(this.device, (Disposable)t); }
}
