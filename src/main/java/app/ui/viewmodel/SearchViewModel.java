/*
 * Keeps the given presenter and a PanelState value; result refers to the same object as
 * mutableResult, which only holders of the mutable field can change.
 */
package app.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.panel.PanelState;
import app.manual.presenter.ManualPresenter;

public class SearchViewModel extends ViewModel {
	public ManualPresenter source;
	public MutableLiveData<PanelState> mutableResult = new MutableLiveData<>();
	public LiveData<PanelState> result = mutableResult;

	public SearchViewModel(ManualPresenter source) {
		this.source = source;
	}

}
