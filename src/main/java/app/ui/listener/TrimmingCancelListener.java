/*
 * Dialog click handler that logs a TrimingRemoveCancel event only when the activity still has
 * clearTrimming set and this listener was built with trimming true; otherwise the click does
 * nothing.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.util.EventLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;

public class TrimmingCancelListener implements OnClickListener {
	public final boolean trimming;
	public final PrinterSelectActivity activity;

	public TrimmingCancelListener(PrinterSelectActivity activity, boolean trimming) {
		this.activity = activity;
		this.trimming = trimming;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.clearTrimming && this.trimming) {
			EventLogger.logEvent("TrimingRemoveCancel", 1);
		}
	}
}
