/*
 * Holds the printing screen's cloud config source and two valueless event streams, review requests
 * and rating requests. Each stream is exposed as a MutableLiveData for posting and as a LiveData
 * view of the same object for observing. The private constructor means instances come only from
 * the nested factory.
 */
package app.printing.observers;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.cache.config.CloudConfigSource;

/**
 * MVVM ViewModel for Printing
 */
public final class PrintingViewModel extends ViewModel
{
	/**
	 * Initializes a new instance of the PrintingViewModel class
	 */
	private PrintingViewModel(@NonNull final CloudConfigSource repository)
	{
		// Field initializers run before this body despite appearing below it, so the event fields
		// are already set here.
		this.repository = repository;
	}

	@NonNull
	public CloudConfigSource repository;

	@NonNull
	public MutableLiveData<Void> reviewRequest = new MutableLiveData<>();

	@NonNull
	public LiveData<Void> reviewRequestEvents = this.reviewRequest;

	@NonNull
	public MutableLiveData<Void> ratingRequest = new MutableLiveData<>();

	@NonNull
	public LiveData<Void> ratingRequestEvents = this.ratingRequest;

	/**
	 * Custom view model provider for Printing
	 */
	public static final class PrintingViewModelFactory implements ViewModelProvider.Factory
	{
		@NonNull
		public CloudConfigSource repository;

		public PrintingViewModelFactory(@NonNull final CloudConfigSource repository)
		{
			this.repository = repository;
		}

		@NonNull
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
		{
			// Ignores modelClass and always builds a PrintingViewModel, so requesting another type
			// fails with ClassCastException at the caller.
			return (T) new PrintingViewModel(this.repository);
		}
	}
}
