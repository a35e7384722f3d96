/*
 * Dialog click listener that opens an app details page through a market URI, using the activity's
 * launchIntentWithOptions with the tag "LaunchNenga". If no installed app can handle the VIEW
 * intent, the activity's no-browser dialog is shown.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.print.image.ItemFlags;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;

public class MoreSelectMarketClickListener implements DialogInterface.OnClickListener {
    public final MoreSelectActivity activity;

    public MoreSelectMarketClickListener(MoreSelectActivity moreSelectActivity) {
        this.activity = moreSelectActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // ItemFlags is passed as constructed, unlike the browser launch in
            // RemoteFileConvertTask, which sets all three flags to true.
            ItemFlags itemFlags = new ItemFlags();
            activity.launchIntentWithOptions(new Intent("android.intent.action.VIEW",
                Uri.parse("market://details?id=com.example.cardprint")), itemFlags, "LaunchNenga");
        } catch (ActivityNotFoundException unused) {
            MoreSelectActivity.showNoBrowserDialog(activity);
        }
    }
}
