/*
 * Handles the OK button of the copy passcode dialog. It shows a wait dialog, reads the typed
 * passcode and hashes it with CopyAuth. It then stores the hash on the activity and copies it into
 * the running copy thread's passwordHash field.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.job.copy.CopyAuth;

public class CopyPasswordListener implements OnClickListener {
	public final View view;
	public final IJCopyActivity activity;

	public CopyPasswordListener(IJCopyActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A passcode dialog
		// OK button

		if (activity.copyThread == null) {
			// With no copy thread there is nowhere to deliver the hash, so the click does nothing,
			// not even showing the wait dialog.
			return;
		}

		// Update passcode information
		activity.showWaitDialog();

		EditText passcodeView = view.findViewById(R.id.passcode_edit_text);
		// If the passcode field is not found in the view, no hash is stored and the wait dialog
		// shown above is not dismissed here.
		if (passcodeView != null) {
			Editable password = passcodeView.getText();

			String s = null;
			if (password != null) {
				s = password.toString();
			}
			// A null text yields a null hash instead of hashing anything.
			if (s != null) {
				s = CopyAuth.hashPassword(s);
			}
			activity.pendingPasswordHash = s;
			activity.passwordEntered = false;
			activity.copyThread.passwordHash = activity.pendingPasswordHash;
		}
	}
}
