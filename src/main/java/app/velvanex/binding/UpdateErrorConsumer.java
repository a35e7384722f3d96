package app.velvanex.binding;

import io.reactivex.functions.Consumer;

/**
 * Error callback for onUpdateError; each emitted value must be a Throwable, or the cast throws.
 */
public final class UpdateErrorConsumer implements Consumer {
    public final SmartBrariZoViewModel presenter;

    public UpdateErrorConsumer(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object result) {
        presenter.onUpdateError((Throwable) result);
    }
}
