/*
 * View click listener that calls an optional wrapped listener, then dismisses the AlertDialog it
 * holds.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.view.View;

public class DelegatingDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final View.OnClickListener listener;

    public DelegatingDialogClickListener(View.OnClickListener onClickListener, AlertDialog alertDialog) {
        this.listener = onClickListener;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        View.OnClickListener onClickListener = this.listener;
        // Skipped when the listener is null; the dismiss below still happens.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
        // Runs last, so the wrapped listener acts while the dialog is still showing.
        this.dialog.dismiss();
    }
}
