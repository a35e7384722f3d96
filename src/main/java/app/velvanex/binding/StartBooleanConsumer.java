/*
 * Rx Consumer that passes each value, cast to Boolean, to the view model's onConnectionChecked. A
 * value of another type throws ClassCastException.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;

public final class StartBooleanConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public StartBooleanConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onConnectionChecked((Boolean) result);
    }
}
