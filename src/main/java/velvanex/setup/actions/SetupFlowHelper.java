/*
 * Turns a VelvaNexSetupState into a setup-guide stream. createSetupFlow wraps the state in a
 * StateSubscriber, and each subscription runs dispatchGuide, which emits the matching
 * SetupGuideType or an error.
 */
package velvanex.setup.actions;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import app.domain.velvanex.model.SetupGuideType;
import app.domain.velvanex.model.VelvaNexSetupState;
import app.domain.smartgs.repository.SmartGsStatusRepository;

public final class SetupFlowHelper {

    public SmartGsStatusRepository service;

    public SetupFlowHelper(@NonNull SmartGsStatusRepository service) {
        this.service = service;
    }

    /**
     * Emits exactly one SetupGuideType and never calls onComplete, so an operator that waits for
     * completion keeps waiting. Any state outside the three listed cases errors with
     * IllegalStateException, and a null state throws NullPointerException at the switch.
     */
    public static void dispatchGuide(VelvaNexSetupState state, ObservableEmitter<SetupGuideType> observableEmitter) {
        switch (state) {
            case COMPLETE_SETUP_FOR_SMART_GS:
                observableEmitter.onNext(SetupGuideType.UNNECESSARY_SETUP_GUIDE);
                return;
            case INCOMPATIBLE_SMART_GS:
                observableEmitter.onNext(SetupGuideType.GUIDE_TO_WEB_GETTING_START);
                return;
            case NOT_COMPLETE_SETUP_FOR_SMART_GS:
                observableEmitter.onNext(SetupGuideType.NECESSARY_SETUP_GUIDE);
                return;
            default:
                observableEmitter.onError(new IllegalStateException("connection error"));
        }
    }

    public static ObservableSource<SetupGuideType> createSetupFlow(VelvaNexSetupState type) {
        return Observable.create(new StateSubscriber(type));
    }
}
