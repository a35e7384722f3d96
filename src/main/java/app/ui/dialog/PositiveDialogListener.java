/*
 * Button handler that calls the task's prepare method, not execute, when a task was given, and
 * then dismisses the dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.ui.common.dialog.listener.TaskBase;

/**
 * Dialog button listener that dismisses the dialog.
 */
public class PositiveDialogListener implements DialogInterface.OnClickListener {
    public final TaskBase callback;

    /**
     * constructor.
     * @param callback callback
     */

    public PositiveDialogListener(TaskBase callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.prepare();
        }
        // Dismissal happens even with a null callback, so this button always closes the dialog.
        dialog.dismiss();
    }
}
