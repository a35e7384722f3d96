/*
 * Connection callback that decides how to open cloud support for a printer. A result that is not a
 * PrinterDevice shows a connection error. Otherwise it tries the remote UI first, then cloud
 * registration, and stops at the first step that returns true. Only when both return false does it
 * build a support URL and open it in a browser.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.notice.AppConfig;
import app.print.image.ItemFlags;
import app.device.printer.PrinterDevice;
import app.capability.PrintSettingsProvider;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class CloudSupportLinkListener implements ToolbarActivity.ConnectionCallback {
    public final PrinterDevice printer;
    public final MoreSelectActivity activity;

    public CloudSupportLinkListener(MoreSelectActivity activity, PrinterDevice printer) {
        this.activity = activity;
        this.printer = printer;
    }

    @Override
    public void onConnected(DeviceInfo deviceInfo) {
        if (!(deviceInfo instanceof PrinterDevice)) {
            activity.showConnectionError(printer);
        } else {
            PrinterDevice printerDevice = (PrinterDevice) deviceInfo;
            // launchRemoteUi receives the connected device, while the registration attempt and the
            // URL below use the printer passed to the constructor.
            if (PrintSettingsProvider.launchRemoteUi(printerDevice, activity, activity.networkComponents)) {
                return;
            }
            if (MoreSelectActivity.tryCloudRegistration(activity, printer, activity)) {
                return;
            }
            // Spaces in the model name become %20 by plain replacement; any other character, and
            // the PDR ID, go into the URL unchanged.
            final Uri uri = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=PPS_CLOUD&CHA=PPS2&OSV=%s&DEV=%s&RES=%s", AppConfig.osVersion(), printer.getModelName().replace(" ", "%20"), printer.getPdrID()));
            // Posting to the main looper makes the browser launch run on the main thread, whatever
            // thread delivered onConnected. If no browser exists, the no-browser dialog is shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
                    } catch (ActivityNotFoundException e) {
                        MoreSelectActivity.showNoBrowserDialog(activity);
                    }
                }
            });
        }
    }
}
