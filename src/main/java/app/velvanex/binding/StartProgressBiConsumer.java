/*
 * Rx BiConsumer that casts its first value to Double and its second to Throwable, then passes both
 * to the view model's onProgressError. A value of the wrong type throws ClassCastException.
 */
package app.velvanex.binding;

import io.reactivex.functions.BiConsumer;

public final class StartProgressBiConsumer implements BiConsumer {
    public final SmartBrariZoViewModel viewModel;

    public StartProgressBiConsumer(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object progress, Object error) {
        viewModel.onProgressError((Double) progress, (Throwable) error);
    }
}
