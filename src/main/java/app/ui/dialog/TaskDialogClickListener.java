package app.ui.dialog;

import android.content.DialogInterface;

/**
 * Dialog button listener running an action.
 */
public class TaskDialogClickListener implements DialogInterface.OnClickListener {
    public final Action callback;

    /**
     * constructor.
     * @param callback callback
     */
    public TaskDialogClickListener(Action callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs the action for any button; a null callback throws on click.
        callback.perform();
    }
}
