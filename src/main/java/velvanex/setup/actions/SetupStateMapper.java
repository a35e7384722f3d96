package velvanex.setup.actions;

import io.reactivex.functions.Function;
import app.domain.velvanex.model.VelvaNexSetupState;

/**
 * Function adapter that turns a VelvaNexSetupState into its setup-guide Observable.
 */
public final class SetupStateMapper
        implements Function {

    public static final SetupStateMapper INSTANCE = new SetupStateMapper();

    private SetupStateMapper() {
    }

    @Override
    public final Object apply(Object t) {
        return SetupFlowHelper.createSetupFlow((VelvaNexSetupState) t);
    }

}
