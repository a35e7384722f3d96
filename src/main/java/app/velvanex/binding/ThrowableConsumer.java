/*
 * RxJava Consumer used as connectPrinter's error handler: it casts each error to Throwable and
 * passes it to onConnectFailed.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;

public final class ThrowableConsumer implements Consumer {
	public final SmartBrariZoViewModel viewModel;

	public ThrowableConsumer(SmartBrariZoViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void accept(Object obj) {
		viewModel.onConnectFailed((Throwable) obj);
	}
}
