package app.velvanex.binding;

/**
 * Completion action of the guide stream started in startSmartGuide(). It posts refreshEvent
 * through onRefresh().
 */
public final class NotifyRefreshRunnable implements g.a.v.a_2 {
	public final SmartBrariZoViewModel viewModel;

	public NotifyRefreshRunnable(SmartBrariZoViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void run() {
		this.viewModel.onRefresh();
	}
}
