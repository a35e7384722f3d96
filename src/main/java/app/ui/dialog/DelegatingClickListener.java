/*
 * View click listener that runs an optional wrapped listener and then always dismisses the given
 * AlertDialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.view.View;

public class DelegatingClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final View.OnClickListener listener;

    public DelegatingClickListener(View.OnClickListener onClickListener, AlertDialog alertDialog) {
        this.listener = onClickListener;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        View.OnClickListener onClickListener = this.listener;
        // A null listener is allowed; the dialog is still dismissed.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
        // Dismissing after the wrapped call means that listener runs while the dialog is still
        // open.
        this.dialog.dismiss();
    }
}
