/*
 * Dialog click handler that does nothing, so a button using it only closes the dialog; the
 * activity argument is accepted but not kept.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;

public class NoOpDialogListener implements OnClickListener {
	public NoOpDialogListener(@SuppressWarnings("unused") MoreSelectActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing to do; the dialog just closes
	}
}
