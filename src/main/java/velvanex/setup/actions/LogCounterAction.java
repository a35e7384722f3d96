package velvanex.setup.actions;

import io.reactivex.functions.Action;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Action that restores the counter's stored network type through restoreNetworkAfterSearch.
 */
public final class LogCounterAction
        implements Action {

    public LogCounterAction(AtomicInteger atomicInteger) {
        this.atomicInteger = atomicInteger;
    }

    public final AtomicInteger atomicInteger;

    @Override
    public final void run() {
        VelvaNexSetupPresenter
                .restoreNetworkAfterSearch(atomicInteger);
    }
}
