/*
 * On click, opens the copy activity's errorUri with an ACTION_VIEW intent. If no activity can
 * handle it, the ActivityNotFoundException is caught and the activity's error dialog is shown.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public class BrowserLaunchClickListener implements View.OnClickListener {
    public final IJCopyActivity activity;

    public BrowserLaunchClickListener(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, activity.errorUri);
        try {
            activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException ex) {
            IJCopyActivity.showErrorDialog(activity);
        }
    }
}
