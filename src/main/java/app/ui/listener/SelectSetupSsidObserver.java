/*
 * Lifecycle observer that casts each new value to String and passes it to the activity's setup
 * SSID handler.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectSetupSsidObserver implements Observer {
	public final SelectActivity activity;

	public SelectSetupSsidObserver(SelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChanged(Object ssid) {
		activity.onSetupSsidSelected((String) ssid);
	}
}
