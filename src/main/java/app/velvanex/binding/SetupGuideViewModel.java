/*
 * ViewModel that holds the current SetupGuideType in a LiveData and posts new guide states to it.
 * guideState is the same object as guideLiveData, typed so that observers can only read. A
 * Disposable stored in subscription by other code is disposed when the ViewModel is cleared.
 */
package app.velvanex.binding;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.domain.velvanex.model.SetupGuideType;
import io.reactivex.disposables.Disposable;
import velvanex.setup.actions.SetupFlowHelper;

public final class SetupGuideViewModel extends ViewModel {

    public MutableLiveData<SetupGuideType> guideLiveData = new MutableLiveData<>();

    /**
     * This is the same instance as guideLiveData, exposed as LiveData so no one can set values
     * through this reference.
     */
    public LiveData<SetupGuideType> guideState = guideLiveData;

    public SetupFlowHelper repository;

    public Disposable subscription;

    public SetupGuideViewModel(SetupFlowHelper repository) {
        this.repository = repository;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // The null check covers the case where no subscription was ever stored. Setting the field
        // to null afterwards makes a repeated onCleared do nothing.
        if(subscription != null){
            subscription.dispose();
            subscription = null;
        }
    }

    public void postSetupGuide(SetupGuideType state) {
        // postValue makes this method callable off the main thread. Observers receive the value
        // later on the main thread, and if several posts arrive before then only the last is
        // delivered. A null state throws NullPointerException at the switch.
        switch (state) {
            case NECESSARY_SETUP_GUIDE:
                guideLiveData.postValue(SetupGuideType.NECESSARY_SETUP_GUIDE);
                break;
            case UNNECESSARY_SETUP_GUIDE:
                guideLiveData.postValue(SetupGuideType.UNNECESSARY_SETUP_GUIDE);
                break;
            case SUCCESS_SETUP_GUIDE:
                guideLiveData.postValue(SetupGuideType.SUCCESS_SETUP_GUIDE);
                break;
            case FAILED_SETUP_GUIDE:
                guideLiveData.postValue(SetupGuideType.FAILED_SETUP_GUIDE);
                break;
            case GUIDE_TO_WEB_GETTING_START:
                guideLiveData.postValue(SetupGuideType.GUIDE_TO_WEB_GETTING_START);
            default:
                break;
        }
    }
}
