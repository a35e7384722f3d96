package app.velvanex.binding;

import io.reactivex.functions.Consumer;

/**
 * Hands each emitted Boolean to onConnectionChecked; a value of any other type throws
 * ClassCastException.
 */
public final class StartBooleanConsumer implements Consumer {
    public final SmartBrariZoViewModel presenter;

    public StartBooleanConsumer(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object result) {
        presenter.onConnectionChecked((Boolean) result);
    }
}
