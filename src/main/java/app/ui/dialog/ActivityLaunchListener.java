/*
 * Dialog button listener that records two analytics events and then starts a stored Intent. If the
 * launch throws ActivityNotFoundException or SecurityException, it shows PrinterHelper's OK
 * dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import app.notice.AnalyticsTracker;
import app.print.context.PrinterHelper;

public class ActivityLaunchListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Intent intent;

    public ActivityLaunchListener(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // Tracking runs inside the try before the launch, so both events are recorded even
            // when the launch then fails.
            AnalyticsTracker.track("OSWiFiSetting");
            AnalyticsTracker.track("LaunchOSSetting");
            this.activity.startActivity(this.intent);
        } catch (ActivityNotFoundException | SecurityException unused) {
            PrinterHelper.showOkDialog(this.activity);
        }
    }
}
