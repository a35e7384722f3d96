/*
 * Adapts an RxJava Consumer to the view model: each emitted value is cast to Boolean and passed to
 * onNetworkChanged.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;

public final class BooleanResultConsumer implements Consumer {
	public final SmartBrariZoViewModel viewModel;

	public BooleanResultConsumer(SmartBrariZoViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void accept(Object obj) {
		viewModel.onNetworkChanged((Boolean) obj);
	}
}
