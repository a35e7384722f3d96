package app.velvanex.binding;

import io.reactivex.functions.Action;

/**
 * An Rx Action that runs with no value and calls restartGuide on the view model.
 */
public final class StartCompleteAction implements Action {
    public final SmartBrariZoViewModel viewModel;

    public StartCompleteAction(SmartBrariZoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        viewModel.restartGuide();
    }
}
