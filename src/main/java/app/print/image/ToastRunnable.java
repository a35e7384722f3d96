/*
 * Shows a long toast with the given message when run, so it can be posted to run later.
 */
package app.print.image;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * This runnable can be used to create a toast message.
 */
public class ToastRunnable implements Runnable {

    public final String message;
    public final Context context;

    public ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Places the toast at the top of the screen, 50 pixels down.
        toast.setGravity(Gravity.TOP, 0, 50);
        toast.show();
    }

}
