/*
 * Returns a SelectionViewModel built with the presenter captured at construction when that exact
 * class is asked for; other classes go to NewInstanceFactory, which needs a public no-argument
 * constructor.
 */
package app.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.manual.presenter.ManualPresenter;

public class SelectionViewModelFactory extends ViewModelProvider.NewInstanceFactory {

	public ManualPresenter source;

	public SelectionViewModelFactory(ManualPresenter source) {
		this.source = source;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		if (modelClass.equals(SelectionViewModel.class)) {
			return (T) new SelectionViewModel(this.source);
		}
		return super.create(modelClass);
	}
}
