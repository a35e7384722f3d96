package velvanex.setup.actions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Consumer of a Disposable that calls saveNetworkTypeForSearch, storing the active network type in the
 * counter.
 */
public final class ResetAttemptCounterConsumer
        implements Consumer {

    public final AtomicInteger counter;

    public ResetAttemptCounterConsumer(AtomicInteger counter) {
        this.counter = counter;
    }

    @Override
    final public void accept(Object t) {
        VelvaNexSetupPresenter
                .saveNetworkTypeForSearch(counter, (Disposable) t);
    }

}
