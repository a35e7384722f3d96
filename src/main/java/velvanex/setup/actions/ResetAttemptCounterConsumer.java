package velvanex.setup.actions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Consumer of a Disposable that calls saveNetworkTypeForSearch, storing the active network type in the
 * networkType.
 */
public final class ResetAttemptCounterConsumer
        implements Consumer {

    public final AtomicInteger networkType;

    public ResetAttemptCounterConsumer(AtomicInteger networkType) {
        this.networkType = networkType;
    }

    @Override
    final public void accept(Object t) {
        VelvaNexSetupPresenter
                .saveNetworkTypeForSearch(networkType, (Disposable) t);
    }

}
