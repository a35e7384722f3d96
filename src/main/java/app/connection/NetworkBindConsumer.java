/*
 * doOnSubscribe callback for PrinterConnector.observeStatus: it calls bindNetwork with the
 * subscription's Disposable before StatusSource starts the status query, pairing with
 * DisconnectAction, which releases the binding.
 */
package app.connection;

import app.device.printer.PrinterDevice;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Binds the printer's network type when the status stream is subscribed.
 */
public final class NetworkBindConsumer implements Consumer {
    public final PrinterConnector connector;
    public final PrinterDevice device;

    public NetworkBindConsumer(PrinterConnector connector, PrinterDevice device) {
        this.connector = connector;
        this.device = device;
    }

    @Override
    public final void accept(Object t) { connector.bindNetwork(this.device, (Disposable)t); }
}
