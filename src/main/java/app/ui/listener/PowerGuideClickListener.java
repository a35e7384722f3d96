/*
 * Click handler that logs an analytics event and opens the printer power-on web manual in a
 * browser, with the OS version placed in the query.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class PowerGuideClickListener implements View.OnClickListener {
    public final SelectActivity activity;

    public PowerGuideClickListener(SelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            AnalyticsTracker.getInstance().sendEvent("ShowPrinterPowerOnGuideDialog", "showWebManual", 1L);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                    "http://redirect.example/rd2.cgi?FNC=PSO_CLS_FAILED_POWER&OSV=%s",
                    AppConfig.osVersion())));
            activity.launchIntentWithOptions(intent, new ItemFlags(),
                    "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            // When no app can handle the view intent, the install dialog is shown instead.
            SelectActivity.showInstallDialog(activity);
        } finally {
            // This runs after either path, so the manual setup dialog closes whether or not the
            // browser opened.
            activity.manualSetupDialog.dismiss();
        }
    }
}
