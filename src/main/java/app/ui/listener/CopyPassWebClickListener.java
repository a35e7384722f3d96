/*
 * On a click, records a "CopyPassWeb" event with the activity's printer display name, then opens a
 * VIEW intent for a page URI built from that printer's model name and PDR id. If no app can handle
 * the intent, the copy activity shows an error dialog instead.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.notice.AppConfig;
import app.notice.SettingsStore;
import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public class CopyPassWebClickListener implements View.OnClickListener {

    public final IJCopyActivity activity;

    public CopyPassWebClickListener(IJCopyActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {

        SettingsStore logger = activity.eventLogger;
        String logMessage = SettingsStore.getPrinterDisplayName(activity.printer);
        logger.putTypedString("CopyPassWeb", logMessage, 1);
        // Runs after putTypedString and before the browser launch, so the logging step completes
        // before control leaves the app.
        logger.initStorage();

        Uri passwordUri = AppConfig.buildRuiPassUri(
                activity.printer.getModelName(),
                activity.printer.getPdrID());
        Intent intent = new Intent("android.intent.action.VIEW", passwordUri);

        try {
            activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app can open the VIEW intent for this URI.
            IJCopyActivity.showErrorDialog(activity);
        }
    }
}
