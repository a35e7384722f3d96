package app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import app.menu.PrinterConnectionHolder;

public class DisposableViewModel extends ViewModel {

	public g.a.t.b_2 subscription;
	public PrinterConnectionHolder helper = new PrinterConnectionHolder();

	@Override
	public void onCleared() {
		super.onCleared();
		// Calls e() only when a subscription exists and j() returns true, then drops it.
		if (subscription != null && subscription.j()) {
			subscription.e();
			subscription = null;
		}
	}
}
