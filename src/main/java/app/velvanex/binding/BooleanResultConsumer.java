package app.velvanex.binding;

/**
 * Receives each result polled by startTimer(). A true value restarts the guide, and values that
 * are not Boolean fail the cast.
 */
public final class BooleanResultConsumer implements g.a.v.e_2 {
	public final SmartBrariZoViewModel viewModel;

	public BooleanResultConsumer(SmartBrariZoViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void accept(Object obj) {
		viewModel.onNetworkChanged((Boolean) obj);
	}
}
