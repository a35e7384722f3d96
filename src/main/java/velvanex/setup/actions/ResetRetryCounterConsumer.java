package velvanex.setup.actions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Consumer of a Disposable that calls saveNetworkTypeForConnect, which stores the active network type
 * and ignores the Disposable.
 */
public final class ResetRetryCounterConsumer
        implements Consumer {

    public final AtomicInteger networkType;

    public ResetRetryCounterConsumer(AtomicInteger networkType) {
        this.networkType = networkType;
    }

    @Override
    final public void accept(Object t) {
        VelvaNexSetupPresenter
                .saveNetworkTypeForConnect(networkType, (Disposable) t);
    }
}
