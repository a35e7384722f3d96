/*
 * Rx Consumer that passes each value, cast to Throwable, to the view model's onUpdateError. A
 * value of another type throws ClassCastException.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;

public final class UpdateErrorConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public UpdateErrorConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onUpdateError((Throwable) result);
    }
}
