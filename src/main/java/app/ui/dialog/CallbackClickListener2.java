package app.ui.dialog;

import android.content.DialogInterface;

import app.ui.common.dialog.listener.TaskBase;

public class CallbackClickListener2 implements DialogInterface.OnClickListener {

    public final TaskBase callback;

    public CallbackClickListener2(TaskBase callback) {
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null callback is allowed; the click then does nothing, and which is ignored.
        if(callback != null) {
            callback.execute();
        }
    }
}
