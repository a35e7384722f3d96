/*
 * Handles an observed integer for the more-select screen. Only the value 1 triggers anything. It
 * builds a redirect URL from the OS version, the URL-encoded printer model name and the PDR ID,
 * then opens it in a browser or shows the no-browser dialog.
 */
package app.ui.listener;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.lifecycle.Observer;

import app.notice.AppConfig;
import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class ApricotLinkObserver implements Observer {
    public final MoreSelectActivity activity;

    public ApricotLinkObserver(MoreSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        if ((Integer) value != 1) {
            return;
        }
        // Requires the activity's printer to be an IjCsPrinterExtension, or this cast throws.
        IjCsPrinterExtension printer = (IjCsPrinterExtension)activity.printer;
        final String modelName = printer.getModelName();
        final String pdrId = printer.getPdrID();
        String url = String.format("http://redirect.example/rd.cgi?FNC=PPS2_APC_DL&OSV=%s&DEV=%s&RES=%s",
            AppConfig.osVersion(), AppConfig.urlEncode(modelName), pdrId);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager pm = activity.getPackageManager();
        // Handlers are checked before launching, so a device with no ACTION_VIEW handler for the
        // URL gets the dialog instead of an ActivityNotFoundException.
        if (pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0) {
            activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchApricot");
            return;
        }
        MoreSelectActivity.showNoBrowserDialog(activity);
    }
}
