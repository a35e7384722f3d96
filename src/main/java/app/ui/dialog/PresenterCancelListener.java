package app.ui.dialog;

import android.app.AlertDialog;
import android.view.View;

import app.ui.common.dialog.listener.TaskBase;

/**
 * Cancel counterpart of PresenterConfirmListener: it calls the task's afterExecute instead of execute,
 * then closes the dialog.
 */
public class PresenterCancelListener implements View.OnClickListener {
    public final TaskBase callback;
    public final AlertDialog dialog;

    public PresenterCancelListener(TaskBase taskBase, AlertDialog alertDialog) {
        this.callback = taskBase;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        TaskBase taskBase = this.callback;
        if (taskBase != null) {
            taskBase.afterExecute();
        }
        // Dismissal runs even with no task.
        this.dialog.dismiss();
    }
}
