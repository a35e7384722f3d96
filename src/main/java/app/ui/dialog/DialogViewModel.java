/*
 * ViewModel holding two Void-typed LiveData events that observers can watch; both are created in
 * the constructor.
 */
package app.ui.dialog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DialogViewModel extends ViewModel {

    public MutableLiveData<Void> firstEvent;
    public MutableLiveData<Void> secondEvent;

    public DialogViewModel() {
        this.firstEvent = new MutableLiveData<>();
        this.secondEvent = new MutableLiveData<>();
    }
}
