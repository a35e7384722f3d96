package app.velvanex.binding;

import io.reactivex.functions.Action;

/**
 * An Rx Action with no value; every run calls onConnectFinished on the view model.
 */
public final class ConnectFinallyAction implements Action {
    public final SmartBrariZoViewModel viewModel;

    public ConnectFinallyAction(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        viewModel.onConnectFinished();
    }
}
