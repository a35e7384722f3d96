package velvanex.setup.actions;

import io.reactivex.functions.Function;
import app.domain.velvanex.model.Flags;

/**
 * Maps Flags to a VelvaNexSetupState; an incompatible printer wins over the finished flag.
 */
public final class SetupModeMapper
        implements Function {
    public static final SetupModeMapper INSTANCE =
            new SetupModeMapper();

    private SetupModeMapper() {
    }

    @Override
    public final Object apply(Object o) {
        return VelvaNexSetupPresenter.toSetupState((Flags) o);
    }
}
