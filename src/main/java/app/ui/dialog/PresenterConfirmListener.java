/*
 * View click listener that calls execute on an optional TaskBase and then dismisses the
 * AlertDialog; a null task still closes the dialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.view.View;

import app.ui.common.dialog.listener.TaskBase;

public class PresenterConfirmListener implements View.OnClickListener {
    public final TaskBase callback;
    public final AlertDialog dialog;

    public PresenterConfirmListener(TaskBase taskBase, AlertDialog alertDialog) {
        this.callback = taskBase;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        TaskBase taskBase = this.callback;
        if (taskBase != null) {
            // execute runs before dismiss, so the task starts while the dialog is still shown.
            taskBase.execute();
        }
        this.dialog.dismiss();
    }
}
