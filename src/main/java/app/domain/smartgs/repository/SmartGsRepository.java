package app.domain.smartgs.repository;

import app.device.printer.PrinterDevice;
import app.domain.velvanex.model.Item;
import app.domain.velvanex.model.PrinterStatus;
import app.domain.velvanex.model.StreamHolder;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * Smart GS contents: download size, download and unzip, and the UI models of a printer status.
 */
public interface SmartGsRepository {

    Observable<Item> observeUiModels(PrinterStatus status);

    CompletableSource unzipContents(StreamHolder streamHolder);

    Maybe<Double> observeContentsSize(PrinterDevice device);

    Completable downloadContents(PrinterDevice device);
}
