/*
 * Maps each Long to the Boolean from pollStatus. pollStatus ignores the count and reports whether
 * the current printer is reachable through the connector.
 */
package velvanex.setup.actions;

import io.reactivex.functions.Function;

public final class PollStatusMapper
        implements Function {

    public PollStatusMapper(VelvaNexSetupPresenter velvaNexSetupPresenter) {
        this.velvaNexSetupPresenter = velvaNexSetupPresenter;
    }

    public final VelvaNexSetupPresenter velvaNexSetupPresenter;

    @Override
    public final Object apply(Object t) {
        return velvaNexSetupPresenter.pollStatus((Long) t);
    }
}
