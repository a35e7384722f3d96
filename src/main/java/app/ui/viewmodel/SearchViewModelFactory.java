/*
 * Supplies SearchViewModel with the stored presenter when that exact class is requested; every
 * other class falls back to NewInstanceFactory's no-argument construction.
 */
package app.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.manual.presenter.ManualPresenter;

public class SearchViewModelFactory extends ViewModelProvider.NewInstanceFactory {

	public ManualPresenter source;

	public SearchViewModelFactory(ManualPresenter source) {
		this.source = source;
	}

	@Override
	@NonNull
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		if (modelClass.equals(SearchViewModel.class)) {
			return (T) new SearchViewModel(this.source);
		}
		return super.create(modelClass);
	}
}
