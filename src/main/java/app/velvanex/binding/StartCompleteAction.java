package app.velvanex.binding;

import io.reactivex.functions.Action;

/**
 * An Rx Action that runs with no value and calls restartGuide on the presenter.
 */
public final class StartCompleteAction implements Action {
    public final SmartBrariZoViewModel presenter;

    public StartCompleteAction(SmartBrariZoViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        presenter.restartGuide();
    }
}
