/*
 * Stores the presenter it receives along with a PanelState holder; result points to the same
 * object as mutableResult, but observers get it as read-only LiveData.
 */
package app.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.panel.PanelState;
import app.manual.presenter.ManualPresenter;

public class SelectionViewModel extends ViewModel {

	public ManualPresenter source;
	public MutableLiveData<PanelState> mutableResult = new MutableLiveData<>();
	public LiveData<PanelState> result = mutableResult;

	public SelectionViewModel(ManualPresenter source) {
		this.source = source;
	}
}
