/*
 * Button handler that runs the task's execute method, when a task was given, and then dismisses
 * the dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.ui.common.dialog.listener.TaskBase;

/**
 * Dialog button listener that dismisses the dialog.
 */
public class NegativeDialogListener implements DialogInterface.OnClickListener {
    public final TaskBase callback;

    /**
     * constructor.
     * @param callback callback
     */

    public NegativeDialogListener(TaskBase callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.execute();
        }
        // Dismissal follows the callback, so the task runs while the dialog is still showing; with
        // a null callback the click only closes it.
        dialog.dismiss();
    }
}
