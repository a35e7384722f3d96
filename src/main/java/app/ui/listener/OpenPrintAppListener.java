/*
 * Dialog button handler that opens the print app's store page with a market: VIEW intent, passed
 * to launchIntentWithOptions under the name "LaunchCP".
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;

public class OpenPrintAppListener implements DialogInterface.OnClickListener {

    public final MoreSelectActivity activity;

    public OpenPrintAppListener(MoreSelectActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent localIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=com.example.printapp"));
            activity.launchIntentWithOptions(localIntent, new ItemFlags(),
                    "LaunchCP");
        } catch (ActivityNotFoundException exception) {
            // Reached when nothing can open the market: link; a no-browser dialog is shown
            // instead.
            MoreSelectActivity.showNoBrowserDialog(activity);
        }
    }

}
