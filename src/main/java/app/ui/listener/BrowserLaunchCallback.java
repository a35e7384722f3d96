/*
 * Dialog task for PrinterFunctionMenuActivity. prepare clears the warning-dialog flag and reloads
 * the printer with argument 1. execute clears the same flag, records the printer's display name
 * under the BLEShowErrorGuideWithPairing key, then opens the given URI with a VIEW intent. If no
 * activity can view the URI, dialog 3 is shown.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.notice.SettingsStore;
import app.print.image.ItemFlags;
import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public class BrowserLaunchCallback extends TaskBase {

    public final PrinterFunctionMenuActivity activity;
    public final Uri uri;

    public BrowserLaunchCallback(PrinterFunctionMenuActivity ctx, Uri uri) {
        this.activity = ctx;
        this.uri = uri;
    }

    @Override
    public void prepare() {
        activity.mWarningDialogShown = false;
        activity.reloadPrinter(1);
    }

    @Override
    public void execute() {
        activity.mWarningDialogShown = false;

        Intent intent = new Intent("android.intent.action.VIEW", uri);
        try {
            SettingsStore store = SettingsStore.getInstance();
            store.putTypedString("BLEShowErrorGuideWithPairing",
                    SettingsStore.getPrinterDisplayName(activity.mPrinter), 1);
            store.initStorage();

            // The settings write comes before this launch, so the entry stays recorded even when
            // the launch throws ActivityNotFoundException.
            activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            activity.showDialog(3);
        }
    }
}
