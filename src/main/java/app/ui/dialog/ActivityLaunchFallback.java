/*
 * Dialog button listener that starts a stored Intent from a stored Activity. If the launch throws
 * ActivityNotFoundException or SecurityException, it falls back to PrinterHelper's OK dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import app.print.context.PrinterHelper;

public class ActivityLaunchFallback implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Intent intent;

    public ActivityLaunchFallback(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // Catching these two exceptions turns a failed launch into a dialog instead of letting it
        // propagate out of the click.
        try {
            this.activity.startActivity(this.intent);
        } catch (ActivityNotFoundException | SecurityException unused) {
            PrinterHelper.showOkDialog(this.activity);
        }
    }
}
