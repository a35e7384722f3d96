/*
 * Dismiss handler that clears the activity's wifiCheckInProgress flag whenever the dialog closes,
 * whatever caused the dismissal.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class ToolbarDismissListener implements DialogInterface.OnDismissListener
{
    public final ToolbarActivity activity;

    public ToolbarDismissListener(ToolbarActivity toolbarActivity) {
        activity = toolbarActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.wifiCheckInProgress = false;
    }
}
