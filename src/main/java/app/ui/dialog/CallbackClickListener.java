/*
 * Dialog button handler that calls prepare() on the stored TaskBase when one was given, then
 * cancels the dialog, so its cancel listener also runs.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.ui.common.dialog.listener.TaskBase;

public class CallbackClickListener implements DialogInterface.OnClickListener {
    public final TaskBase callback;

    public CallbackClickListener(TaskBase callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.callback != null) {
            this.callback.prepare();
        }
        dialog.cancel();
    }
}
