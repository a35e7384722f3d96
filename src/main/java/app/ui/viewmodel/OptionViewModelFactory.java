/*
 * Builds OptionViewModel with the presenter given to the factory. Any other class goes to
 * NewInstanceFactory, which needs a public no-argument constructor, so a subclass also takes that
 * path.
 */
package app.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.manual.presenter.ManualPresenter;

@SuppressWarnings("unchecked")
public class OptionViewModelFactory extends ViewModelProvider.NewInstanceFactory {

	public ManualPresenter repository;

	public OptionViewModelFactory(ManualPresenter repository) {
		this.repository = repository;
	}

	@Override
	@NonNull
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		if (modelClass.equals(OptionViewModel.class)) {
			return (T) new OptionViewModel(this.repository);
		}
		return super.create(modelClass);
	}
}
