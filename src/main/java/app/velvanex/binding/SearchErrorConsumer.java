/*
 * Rx Consumer that passes each value, cast to Throwable, to the view model's onSearchError. A
 * value of another type throws ClassCastException.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;

public final class SearchErrorConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public SearchErrorConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onSearchError((Throwable) result);
    }
}
