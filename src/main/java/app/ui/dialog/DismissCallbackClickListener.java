/*
 * Dialog button listener that calls the callback's prepare step, if a callback is set, and then
 * dismisses the dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.ui.common.dialog.listener.TaskBase;

public class DismissCallbackClickListener implements DialogInterface.OnClickListener {

    public final TaskBase callback;

    public DismissCallbackClickListener(TaskBase callback) {
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(callback!= null) {
            callback.prepare();
        }
        // Dismissal happens even when the callback is null.
        dialog.dismiss();
    }
}
