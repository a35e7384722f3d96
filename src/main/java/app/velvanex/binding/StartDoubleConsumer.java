/*
 * Rx Consumer that passes each value, cast to Double, to the view model's onProgress. A value of
 * another type throws ClassCastException.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;

public final class StartDoubleConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public StartDoubleConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onProgress((Double) result);
    }
}
