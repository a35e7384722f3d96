package app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import app.menu.PrinterConnectionHolder;
import io.reactivex.disposables.Disposable;

public class DisposableViewModel extends ViewModel {

	public Disposable subscription;
	public PrinterConnectionHolder helper = new PrinterConnectionHolder();

	@Override
	public void onCleared() {
		super.onCleared();
		// Calls dispose() only when a subscription exists and isDisposed() returns false, then
		// drops it.
		if (subscription != null && !subscription.isDisposed()) {
			subscription.dispose();
			subscription = null;
		}
	}
}
