package app.velvanex.binding;

import app.domain.velvanex.model.Item;
import io.reactivex.functions.Consumer;

/**
 * Hands each emitted Item to onModelSelected; a value of any other type throws ClassCastException.
 */
public final class StartResultConsumer implements Consumer {
    public final SmartBrariZoViewModel presenter;

    public StartResultConsumer(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object result) {
        presenter.onModelSelected((Item) result);
    }
}
