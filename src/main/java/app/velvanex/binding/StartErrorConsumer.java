/*
 * Rx Consumer that passes each value, cast to Throwable, to the view model's onLoadError. A value
 * of another type throws ClassCastException.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;

public final class StartErrorConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public StartErrorConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onLoadError((Throwable) result);
    }
}
