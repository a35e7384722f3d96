/*
 * Dialog button listener that calls prepare on the TaskBase given at construction, whatever button
 * was pressed.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.ui.common.dialog.listener.TaskBase;

public class ConfirmActionListener implements DialogInterface.OnClickListener {
    public final TaskBase callback;

    public ConfirmActionListener(TaskBase taskBase) {
        this.callback = taskBase;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // callback must be non-null, since it is called without a check.
        this.callback.prepare();
    }
}
