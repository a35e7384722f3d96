/*
 * Passes every click on the dialog it is attached to straight to the fragment's
 * onPositiveButtonClick, with the same dialog and button index, whichever button was pressed.
 */
package app.ui.brarizo.dialog;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog.SmartBrariZoNotesDialogFragment;

public final class BrariZoNotesClickListener implements DialogInterface.OnClickListener {
	public final SmartBrariZoNotesDialogFragment fragment;

	public BrariZoNotesClickListener(SmartBrariZoNotesDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.onPositiveButtonClick(dialog, which);
	}
}
