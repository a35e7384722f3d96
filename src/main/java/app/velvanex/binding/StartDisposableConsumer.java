/*
 * Rx Consumer that passes each value, cast to Disposable, to the view model's onGuideStarted. A
 * value of any other type throws ClassCastException.
 */
package app.velvanex.binding;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class StartDisposableConsumer implements Consumer {
    public final SmartBrariZoViewModel viewModel;

    public StartDisposableConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        viewModel.onGuideStarted((Disposable) result);
    }
}
