/*
 * Creates PrintViewModel with the presenter stored at construction. Any other class goes to
 * NewInstanceFactory and must have a public no-argument constructor, because the match is on the
 * exact class.
 */
package app.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.manual.presenter.ManualPresenter;

@SuppressWarnings("unchecked")
public class PrintViewModelFactory extends ViewModelProvider.NewInstanceFactory {

	public ManualPresenter source;

	public PrintViewModelFactory(ManualPresenter source) {
		this.source = source;
	}

	@NonNull
	@Override
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		if (modelClass.equals(PrintViewModel.class)) {
			return (T) new PrintViewModel(this.source);
		}
		return super.create(modelClass);
	}
}
