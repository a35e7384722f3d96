package app.connection;

import app.device.printer.PrinterDevice;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits the result of a status query for a printer.
 */
public final class StatusSource implements ObservableOnSubscribe {
    public final PrinterDevice device;

    public StatusSource(PrinterDevice device) {
        this.device = device;
    }

    /**
     * Runs the blocking status query on the subscribing thread, once per subscription.
     */
    @Override
    public final void subscribe(ObservableEmitter observableEmitter) { PrinterConnector.fetchStatus(this.device, observableEmitter); }
}
