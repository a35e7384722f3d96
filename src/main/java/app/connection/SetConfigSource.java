/*
 * Completable source that runs PrinterConnector.setConfiguration on each subscription, so the
 * configuration command is sent once per subscriber; it completes when the send call returns true
 * and errors with IllegalStateException when it returns false.
 */
package app.connection;

import app.device.printer.PrinterDevice;

import app.domain.velvanex.model.ContentInfo;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Sends a configuration command to a printer and completes when it was sent.
 */
public final class SetConfigSource implements CompletableOnSubscribe {
    public final PrinterDevice device;
    public final ContentInfo contentInfo;

    public SetConfigSource(PrinterDevice device, ContentInfo contentInfo) {
        this.device = device;
        this.contentInfo = contentInfo;
    }

    @Override
    public final void subscribe(CompletableEmitter completableEmitter) { PrinterConnector.setConfiguration(this.device, this.contentInfo, completableEmitter); }
}
