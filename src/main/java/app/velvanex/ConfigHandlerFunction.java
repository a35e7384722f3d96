/*
 * RxJava Function that casts each item to StreamHolder and hands it to the bound BrariZoUiMapper's
 * unzipContents; any other item type throws ClassCastException.
 */
package app.velvanex;

import app.domain.velvanex.model.StreamHolder;
import io.reactivex.functions.Function;

public final class ConfigHandlerFunction implements Function {
    public final BrariZoUiMapper handler;

    public ConfigHandlerFunction(BrariZoUiMapper handler) { this.handler = handler; }

    @Override
    public final Object apply(Object streamHolder) {
        return handler.unzipContents((StreamHolder) streamHolder);
    }
}
