/*
 * RxJava Action whose run calls onRefresh on the view model; startSmartGuide uses it as the guide
 * stream's completion handler.
 */
package app.velvanex.binding;

import io.reactivex.functions.Action;

public final class NotifyRefreshRunnable implements Action {
	public final SmartBrariZoViewModel viewModel;

	public NotifyRefreshRunnable(SmartBrariZoViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void run() {
		this.viewModel.onRefresh();
	}
}
