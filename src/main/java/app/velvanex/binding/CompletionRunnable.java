package app.velvanex.binding;

/**
 * Completion handler of connectPrinter(). It starts the list load and sets busy through
 * onConnectSuccess().
 */
public final class CompletionRunnable implements g.a.v.a_2 {
	public final SmartBrariZoViewModel viewModel;

	public CompletionRunnable(SmartBrariZoViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void run() {
		viewModel.onConnectSuccess();
	}
}
