/*
 * On every subscription, hands its fixed state to emitSetupError. That completes for
 * COMPLETE_SETUP_FOR_SMART_GS and otherwise errors with a Throwable whose message depends on the
 * state.
 */
package velvanex.setup.actions;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import app.domain.velvanex.model.VelvaNexSetupState;

public final class SetupErrorEmitter
        implements CompletableOnSubscribe {

    public final VelvaNexSetupState state;

    public SetupErrorEmitter(VelvaNexSetupState state) {
        this.state = state;
    }

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        VelvaNexSetupPresenter.emitSetupError(state, emitter);
    }
}
