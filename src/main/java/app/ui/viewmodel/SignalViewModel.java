/*
 * Holds one signal with no payload; signal is mutableSignal itself, exposed as read-only LiveData
 * for observers.
 */
package app.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SignalViewModel extends ViewModel {

	public MutableLiveData<Void> mutableSignal = new MutableLiveData<>();
	public LiveData<Void> signal = mutableSignal;
}
