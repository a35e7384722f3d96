/*
 * Holds two signals with no payload, save and cancel, which a screen sets and observes directly
 * with no read-only view.
 */
package app.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ActionSignalsViewModel extends ViewModel {

	public MutableLiveData<Void> saveSignal = new MutableLiveData<>();
	public MutableLiveData<Void> cancelSignal = new MutableLiveData<>();
}
