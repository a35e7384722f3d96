/*
 * Holds two LiveData channels for the start screen: scene items on stateEvents and ink set page
 * items on pageEvents. The class posts nothing itself, so callers set and observe the fields
 * directly.
 */
package app.velvanex.binding;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.domain.velvanex.model.InkSetItem;
import app.domain.velvanex.model.SceneItem;

/**
 * Fragment Start Screen View model
 */
public class SmartStartViewModel extends ViewModel {

    @NonNull
    public MutableLiveData<SceneItem> stateEvents =
        new MutableLiveData<SceneItem>();

    @NonNull
    public MutableLiveData<InkSetItem> pageEvents =
        new MutableLiveData<InkSetItem>();

}
