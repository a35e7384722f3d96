/*
 * Maps a retry count to the Completable from checkRetryLimit: complete while the limit holds, an
 * error once the count passes it.
 */
package velvanex.setup.actions;

import io.reactivex.functions.Function;

public final class RetryErrorMapper
        implements Function {

    public RetryErrorMapper(VelvaNexSetupPresenter velvaNexSetupPresenter) {
        this.velvaNexSetupPresenter = velvaNexSetupPresenter;
    }

    public final VelvaNexSetupPresenter velvaNexSetupPresenter;

    @Override
    public final Object apply(Object t) {
        return this.velvaNexSetupPresenter.checkRetryLimit((Integer) t);
    }
}
