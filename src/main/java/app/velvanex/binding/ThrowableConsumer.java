package app.velvanex.binding;

/**
 * Error handler of connectPrinter(). It shows the connect-failure message and clears busy through
 * onConnectFailed().
 */
public final class ThrowableConsumer implements g.a.v.e_2 {
	public final SmartBrariZoViewModel viewModel;

	public ThrowableConsumer(SmartBrariZoViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void accept(Object obj) {
		viewModel.onConnectFailed((Throwable) obj);
	}
}
