package velvanex.setup.actions;

import io.reactivex.functions.Function;
import app.domain.velvanex.model.VelvaNexSetupState;

/**
 * Maps a VelvaNexSetupState to a Completable that completes only when setup is finished.
 */
public final class ErrorFlowMapper
        implements Function {

    public static final ErrorFlowMapper INSTANCE = new ErrorFlowMapper();

    private ErrorFlowMapper() {
    }

    @Override
    public final Object apply(Object t) {
        return VelvaNexSetupPresenter
                .createErrorFlow((VelvaNexSetupState) t);
    }

}
