/*
 * RxJava Action whose run calls onConnectSuccess on the view model; connectPrinter uses it as its
 * completion handler.
 */
package app.velvanex.binding;

import io.reactivex.functions.Action;

public final class CompletionRunnable implements Action {
	public final SmartBrariZoViewModel viewModel;

	public CompletionRunnable(SmartBrariZoViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void run() {
		viewModel.onConnectSuccess();
	}
}
