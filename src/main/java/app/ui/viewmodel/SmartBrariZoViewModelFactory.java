package app.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import velvanex.setup.actions.VelvaNexSetupPresenter;
import app.velvanex.binding.SmartBrariZoViewModel;

public class SmartBrariZoViewModelFactory extends ViewModelProvider.NewInstanceFactory {

	public VelvaNexSetupPresenter presenter;

	public SmartBrariZoViewModelFactory(VelvaNexSetupPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	@NonNull
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		// Only SmartBrariZoViewModel receives the presenter; any other class, even a
		// subclass, falls to NewInstanceFactory's public no-arg constructor.
		if (modelClass.equals(SmartBrariZoViewModel.class)) {
			return (T) new SmartBrariZoViewModel(this.presenter);
		}
		return super.create(modelClass);
	}
}
