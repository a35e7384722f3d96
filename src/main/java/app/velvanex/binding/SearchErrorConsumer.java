package app.velvanex.binding;

import io.reactivex.functions.Consumer;

/**
 * Error callback for onSearchError; each emitted value must be a Throwable, or the cast throws.
 */
public final class SearchErrorConsumer implements Consumer {
    public final SmartBrariZoViewModel presenter;

    public SearchErrorConsumer(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object result) {
        presenter.onSearchError((Throwable) result);
    }
}
