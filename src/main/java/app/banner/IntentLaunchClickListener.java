/*
 * Dialog button handler that clears the location dialog reference and starts the stored intent.
 */
package app.banner;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class IntentLaunchClickListener implements DialogInterface.OnClickListener {

    public final Intent intent;
    public final EulaActivity activity;

    public IntentLaunchClickListener(EulaActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.locationDialog = null;
        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // If no activity can handle the intent, the flow falls back to the post-EULA steps
            // instead of stalling on a closed dialog.
            activity.proceedAfterEula();
        }
    }
}
