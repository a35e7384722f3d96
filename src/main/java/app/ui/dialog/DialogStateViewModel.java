/*
 * ViewModel that shares a checked flag and a payload-less event stream between a dialog and its
 * host. The posted event value can only be null.
 */
package app.ui.dialog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * common view model.
 *
 * @see androidx.lifecycle.ViewModel
 */
public class DialogStateViewModel extends ViewModel {

    /**
     * 共通データモデル.
     */
    public MutableLiveData<Boolean> checked = new MutableLiveData<>();

    public MutableLiveData<Void> event = new MutableLiveData<>();
}
