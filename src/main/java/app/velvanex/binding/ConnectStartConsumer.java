package app.velvanex.binding;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Hands a Disposable to onConnectStarted; a value of any other type throws ClassCastException here.
 */
public final class ConnectStartConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public ConnectStartConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onConnectStarted((Disposable) result);
    }
}
