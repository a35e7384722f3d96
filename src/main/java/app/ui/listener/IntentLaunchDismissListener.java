/*
 * When the dialog is dismissed, the stored intent is launched from the toolbar activity. If the
 * options' enabled flag is set, the activity is also finished.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;

import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class IntentLaunchDismissListener implements DialogInterface.OnDismissListener {

    public final ToolbarActivity activity;
    public final Intent intent;
    public final ItemFlags dismissOptions;

    public IntentLaunchDismissListener(ToolbarActivity ctx, Intent intent, ItemFlags opts) {
        this.activity = ctx;
        this.intent = intent;
        this.dismissOptions = opts;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.startActivity(intent);
        // startActivity runs before this check, so the new screen is launched whether or not this
        // activity then closes.
        if (dismissOptions.enabled) {
            activity.finish();
        }
    }
}
