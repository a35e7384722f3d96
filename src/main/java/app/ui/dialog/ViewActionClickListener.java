package app.ui.dialog;

import android.view.View;

/**
 * View click listener running an action.
 */
public class ViewActionClickListener implements View.OnClickListener {
    public final Action callback;

    /**
     * constructor.
     * @param callback callback
     */
    public ViewActionClickListener(Action callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Runs on any click; a null callback throws here.
        callback.perform();
    }
}
