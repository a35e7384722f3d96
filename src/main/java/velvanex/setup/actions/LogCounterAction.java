/*
 * Reads the value that saveNetworkTypeForSearch put into the shared AtomicInteger and passes it to
 * PrinterHelper.setDefaultNetwork. If the save never ran, whatever value the counter started with
 * is passed.
 */
package velvanex.setup.actions;

import io.reactivex.functions.Action;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Action that restores the counter's stored network type through restoreNetworkAfterSearch.
 */
public final class LogCounterAction
        implements Action {

    public LogCounterAction(AtomicInteger networkType) {
        this.networkType = networkType;
    }

    public final AtomicInteger networkType;

    @Override
    public final void run() {
        VelvaNexSetupPresenter
                .restoreNetworkAfterSearch(networkType);
    }
}
