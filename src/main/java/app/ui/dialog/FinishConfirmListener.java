/*
 * Button listener that hands every click, with its dialog and button id, to onConfirmClick of the
 * FinishScreenConfirmDialogFragment it was built with.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.FinishScreenConfirmDialogFragment;

public final class FinishConfirmListener implements DialogInterface.OnClickListener {
    public final FinishScreenConfirmDialogFragment fragment;

    public FinishConfirmListener(FinishScreenConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.onConfirmClick(dialogInterface, which);
    }
}
