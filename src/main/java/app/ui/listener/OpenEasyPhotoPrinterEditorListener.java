/*
 * Handles the positive button of a dialog offering the photo editor app. It logs
 * "StoreNavigationEPPEditorYes" against the current printer, then opens the app's store page
 * through a market: VIEW intent named "LaunchEPPE".
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.notice.SettingsStore;
import app.print.image.ItemFlags;
import app.util.EventLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class OpenEasyPhotoPrinterEditorListener implements DialogInterface.OnClickListener {

    public final SelectActivity activity;

    public OpenEasyPhotoPrinterEditorListener(SelectActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsStore store = SettingsStore.getInstance();
        EventLogger.logEvent(activity.currentPrinter, store, "StoreNavigationEPPEditorYes", 1);
        try {
            Intent localIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=com.example.photoeditor"));
            activity.launchIntentWithOptions(localIntent, new ItemFlags(),
                    "LaunchEPPE");

        } catch (ActivityNotFoundException exception) {
            // Reached when no installed app handles market: links; an install dialog is shown
            // instead.
            SelectActivity.showInstallDialog(activity);
        }
    }
}
