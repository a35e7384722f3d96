/*
 * On click, SelectActivity's permissionDialogShown flag is cleared and the stored intent is
 * started. If no activity handles the intent, the exception is caught and nothing else happens.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class SettingsIntentClickListener implements DialogInterface.OnClickListener {

    public final SelectActivity activity;
    public final Intent intent;

    public SettingsIntentClickListener(SelectActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is cleared before the launch, so it is reset even when the launch fails.
        activity.permissionDialogShown = false;
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
