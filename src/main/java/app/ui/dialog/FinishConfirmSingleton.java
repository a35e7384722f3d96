/*
 * Stateless shared listener, reached through INSTANCE, that forwards each click to the static
 * FinishScreenConfirmDialogFragment.onCancelClick. The private constructor keeps INSTANCE the only
 * object.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.FinishScreenConfirmDialogFragment;

public final class FinishConfirmSingleton implements DialogInterface.OnClickListener {
    public static final FinishConfirmSingleton INSTANCE = new FinishConfirmSingleton();

    private FinishConfirmSingleton() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        FinishScreenConfirmDialogFragment.onCancelClick(dialogInterface, which);
    }
}
