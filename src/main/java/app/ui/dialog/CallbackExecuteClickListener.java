/*
 * Dialog button listener that runs the stored callback's execute step on every click, whatever
 * button was pressed.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.ui.common.dialog.listener.TaskBase;

public class CallbackExecuteClickListener implements DialogInterface.OnClickListener {

    public final TaskBase callback;

    public CallbackExecuteClickListener(TaskBase callback) {
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null callback makes the click a no-op.
        if(callback != null) {
            callback.execute();
        }
    }
}
