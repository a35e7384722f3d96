package app.velvanex.binding;

import io.reactivex.functions.Consumer;

/**
 * Error callback for onConnectError; each emitted value must be a Throwable, or the cast throws.
 */
public final class ConnectErrorConsumer implements Consumer {
    public final SmartBrariZoViewModel presenter;

    public ConnectErrorConsumer(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object result) {
        presenter.onConnectError((Throwable) result);
    }
}
