package velvanex.setup.actions;

import io.reactivex.functions.Action;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Action that passes the counter's stored value back to setDefaultNetwork through restoreNetworkAfterConnect.
 */
public final class ResetCounterAction
        implements Action {
    public ResetCounterAction(AtomicInteger networkType) {
        this.networkType = networkType;
    }

    public final AtomicInteger networkType;

    @Override
    public final void run() {
        VelvaNexSetupPresenter
                .restoreNetworkAfterConnect(networkType);
    }
}
