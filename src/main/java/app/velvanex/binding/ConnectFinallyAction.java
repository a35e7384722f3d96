package app.velvanex.binding;

import io.reactivex.functions.Action;

/**
 * An Rx Action with no value; every run calls onConnectFinished on the presenter.
 */
public final class ConnectFinallyAction implements Action {
    public final SmartBrariZoViewModel presenter;

    public ConnectFinallyAction(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        presenter.onConnectFinished();
    }
}
