/*
 * Handles the cancel button of the copy passcode dialog. It resets the activity's copy state, then
 * records a CopyPassCancel event tagged with the printer's display name and calls initStorage on
 * the activity's event logger.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public class CopyPassCancelListener implements OnClickListener {
	public final IJCopyActivity activity;

	public CopyPassCancelListener(IJCopyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A passcode dialog
		// CANCEL button

		// Reset copy state
		IJCopyActivity.resetCopyState(activity);

		// Store event
		SettingsStore eventLogger = activity.eventLogger;
		eventLogger.putTypedString("CopyPassCancel", SettingsStore.getPrinterDisplayName(activity.printer), 1);
		eventLogger.initStorage();
	}
}
