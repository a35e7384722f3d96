/*
 * Rx Consumer that passes each value it receives, cast to Throwable, to the view model's
 * onConnectError; a value of another type throws ClassCastException.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;

public final class ConnectErrorConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public ConnectErrorConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onConnectError((Throwable) result);
    }
}
