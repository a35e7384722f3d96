/*
 * Hands the SetupFlowHelper it was given to a new SetupGuideViewModel when that exact class is
 * requested. Any other class, including a subclass, is built by NewInstanceFactory through a
 * public no-argument constructor.
 */
package app.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import velvanex.setup.actions.SetupFlowHelper;
import app.velvanex.binding.SetupGuideViewModel;

public class SetupGuideViewModelFactory extends ViewModelProvider.NewInstanceFactory {

	public SetupFlowHelper helper;

	public SetupGuideViewModelFactory(SetupFlowHelper helper) {
		this.helper = helper;
	}

	@Override
	@NonNull
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
    if (modelClass.equals(SetupGuideViewModel.class)) {
			return (T) (new SetupGuideViewModel(this.helper));
    }
		return super.create(modelClass);
	}
}
