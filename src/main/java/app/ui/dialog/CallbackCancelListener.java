/*
 * Dialog button handler that runs the stored task's execute method when its button is clicked. It
 * neither dismisses nor cancels the dialog, so closing it is left to the dialog or the task.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.ui.common.dialog.listener.TaskBase;

/**
 * Callback cancel listener.
 */
public class CallbackCancelListener implements DialogInterface.OnClickListener {

    public final TaskBase callback;

    /**
     * constructor.
     * @param callback callback
     */

    public CallbackCancelListener(TaskBase callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.execute();
    }
}
