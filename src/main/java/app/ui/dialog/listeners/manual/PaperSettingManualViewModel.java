/*
 * View model with three LiveData holders, each created with no value. Two carry CheckBoxModel
 * values. The Void holder can only hold null, so only its updates carry meaning.
 */
package app.ui.dialog.listeners.manual;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.checkbox.model.CheckBoxModel;

public class PaperSettingManualViewModel extends ViewModel {
    public MutableLiveData<CheckBoxModel> settingsState = new MutableLiveData<>();
    public MutableLiveData<CheckBoxModel> pendingState = new MutableLiveData<>();
    public MutableLiveData<Void> refreshSignal = new MutableLiveData<>();

    public PaperSettingManualViewModel() {
    }
}
