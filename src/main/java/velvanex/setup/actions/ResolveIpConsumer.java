/*
 * Hook that takes a Disposable and calls ensureIpResolved. When the printer is unreachable, that
 * call throws IllegalStateException straight out of accept, on the thread that invokes the
 * consumer.
 */
package velvanex.setup.actions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class ResolveIpConsumer
        implements Consumer {

    public ResolveIpConsumer(
            VelvaNexSetupPresenter velvaNexSetupPresenter) {
        this.velvaNexSetupPresenter = velvaNexSetupPresenter;
    }

    public final VelvaNexSetupPresenter velvaNexSetupPresenter;

    @Override
    final public void accept(Object t) {
        velvaNexSetupPresenter.ensureIpResolved((Disposable) t);
    }
}
