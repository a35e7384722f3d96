/*
 * Dialog button listener that starts a stored Intent and shows PrinterHelper's OK dialog if the
 * launch throws ActivityNotFoundException or SecurityException.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import app.print.context.PrinterHelper;

public class ActivityLaunchRetry implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Intent intent;

    public ActivityLaunchRetry(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // The Activity and Intent are fixed at construction, so every click tries the same
            // launch again.
            this.activity.startActivity(this.intent);
        } catch (ActivityNotFoundException | SecurityException unused) {
            PrinterHelper.showOkDialog(this.activity);
        }
    }
}
