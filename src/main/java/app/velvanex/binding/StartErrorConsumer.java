package app.velvanex.binding;

import io.reactivex.functions.Consumer;

/**
 * Error callback; each emitted value must be a Throwable, or the cast throws.
 */
public final class StartErrorConsumer implements Consumer {
    public final SmartBrariZoViewModel presenter;

    public StartErrorConsumer(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object result) {
        presenter.onLoadError((Throwable) result);
    }
}
