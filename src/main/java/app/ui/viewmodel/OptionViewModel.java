package app.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.manual.presenter.ManualPresenter;
import app.cache.CacheSettings;
import printer.device.DeviceInfo;

public class OptionViewModel extends ViewModel {

	public ManualPresenter repository;

	public OptionViewModel(ManualPresenter repository) {
		this.repository = repository;
	}

	/**
	 * Writes the static CacheSettings.printer, so the last caller wins; the returned LiveData
	 * holds one URL and never updates.
	 */
	public LiveData<String> fetchStatus(@NonNull DeviceInfo deviceInfo) {
		CacheSettings.printer = deviceInfo;
		return new MutableLiveData<>(repository.buildLoadPaperUrl());
	}
}
