/*
 * Rx Consumer that passes each value, cast to Item, to the view model's onModelSelected. A value
 * of any other type throws ClassCastException.
 */
package app.velvanex.binding;

import app.domain.velvanex.model.Item;
import io.reactivex.functions.Consumer;

public final class StartResultConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public StartResultConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onModelSelected((Item) result);
    }
}
