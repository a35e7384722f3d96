/*
 * Holds two events with no payload; each LiveData field is the same object as its MutableLiveData,
 * so values set there reach the observers.
 */
package app.ui.brarizo.dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotesViewModel extends ViewModel {

	public MutableLiveData<Void> firstEvent = new MutableLiveData<>();
	public LiveData<Void> firstEventLive = firstEvent;

	public MutableLiveData<Void> secondEvent = new MutableLiveData<>();
	public LiveData<Void> secondEventLive = secondEvent;
}
