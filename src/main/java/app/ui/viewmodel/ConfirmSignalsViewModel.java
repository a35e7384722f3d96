/*
 * Holds two signals with no payload, ok and dismiss; because the type is Void, the only value they
 * can carry is null.
 */
package app.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ConfirmSignalsViewModel extends ViewModel {

	public MutableLiveData<Void> okSignal = new MutableLiveData<>();
	public MutableLiveData<Void> dismissSignal = new MutableLiveData<>();
}
