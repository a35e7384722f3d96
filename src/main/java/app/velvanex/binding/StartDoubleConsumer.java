package app.velvanex.binding;

import io.reactivex.functions.Consumer;

/**
 * Hands each emitted Double to onProgress; a value of any other type fails the cast.
 */
public final class StartDoubleConsumer implements Consumer {
    public final SmartBrariZoViewModel presenter;

    public StartDoubleConsumer(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object result) {
        presenter.onProgress((Double) result);
    }
}
