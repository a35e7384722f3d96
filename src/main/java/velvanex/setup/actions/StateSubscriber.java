/*
 * Holds one VelvaNexSetupState. Each time the Observable from createSetupFlow is subscribed, it
 * forwards the state and that subscriber's emitter to dispatchGuide, so every subscriber gets its
 * own emission.
 */
package velvanex.setup.actions;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import app.domain.velvanex.model.SetupGuideType;
import app.domain.velvanex.model.VelvaNexSetupState;

public final class StateSubscriber implements ObservableOnSubscribe<SetupGuideType> {

    public final VelvaNexSetupState type;

    public StateSubscriber(VelvaNexSetupState type) {
        this.type = type;
    }

    @Override
    public final void subscribe(ObservableEmitter<SetupGuideType> emitter) {
        SetupFlowHelper.dispatchGuide(type, emitter);
    }
}
