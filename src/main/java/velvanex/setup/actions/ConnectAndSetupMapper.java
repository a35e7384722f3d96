/*
 * Adapts each Long emission into one connectAndSetup call and passes along the stored Owner, so
 * the presenter can notify it before sending a command. A non-Long item throws ClassCastException.
 */
package velvanex.setup.actions;

import io.reactivex.functions.Function;

public final class ConnectAndSetupMapper
        implements Function {
    public ConnectAndSetupMapper(
            VelvaNexSetupPresenter velvaNexSetupPresenter, 
            VelvaNexSetupPresenter.Owner owner
    ) {
        this.velvaNexSetupPresenter = velvaNexSetupPresenter;
        this.owner = owner;
    }

    public final VelvaNexSetupPresenter velvaNexSetupPresenter;
    public final VelvaNexSetupPresenter.Owner owner;
    
    @Override
    public final Object apply(Object t) {
        return velvaNexSetupPresenter.connectAndSetup(owner, (Long) t);
    }
}
