/*
 * Runnable run once a cloud download ends: it dismisses the progress dialog and opens the
 * downloaded file if there is one. A target of 0 sends the file to ViewerActivity with a share
 * state and misc settings, under request code 3. Any other target sends it to a local or remote
 * converter, chosen by the file's MIME type code, with print params that carry the URI, under
 * request code 4.
 */
package app.ui.listener;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.menu.ShareParcelable;
import app.print.image.ImageUtil;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;

public class CloudContentOpenTask implements Runnable {
    public final CloudContentDownloadActivity activity;

    public CloudContentOpenTask(CloudContentDownloadActivity cloudContentDownloadActivity) {
        this.activity = cloudContentDownloadActivity;
    }

    @Override
    public void run() {
        this.activity.progressDialog.dismiss();
        // A null URI means nothing was downloaded; the task stops once the progress dialog is
        // closed.
        if (this.activity.downloadedFileUri == null) {
            return;
        }
        if (this.activity.target == 0) {
            Intent viewerIntent = this.activity.copyIntentParams(this.activity.getIntent());
            viewerIntent.setClass(this.activity, ViewerActivity.class);
            // Both lists hold the one downloaded URI but are separate ArrayList instances, so a
            // change to one does not show in the other.
            ArrayList secondaryUris = new ArrayList(Collections.singletonList(this.activity.downloadedFileUri));
            ArrayList uris = new ArrayList(Collections.singletonList(this.activity.downloadedFileUri));
            ShareParcelable shareParcelable = new ShareParcelable();
            ShareParcelable.ShareState data = shareParcelable.state;
            data.uris = uris;
            data.secondaryUris = secondaryUris;
            // Text is cleared and every feature flag in the share state is switched off for a
            // viewer opened from a cloud download.
            data.text = null;
            data.wifiSetupEnabled = false;
            data.remoteUiEnabled = false;
            data.browserEnabled = false;
            data.loggingEnabled = false;
            CloudContentDownloadActivity cloudContentDownloadActivity = this.activity;
            viewerIntent.putExtra("params.VIEWER", shareParcelable);
            // getMiscParams reads from viewerIntent, which already holds the params copied from
            // the activity's own intent. The result is changed and then put back under
            // params.MISC.
            PrinterSettings miscParams = cloudContentDownloadActivity.getMiscParams(viewerIntent);
            miscParams.printMode = 0;
            miscParams.hideToolbarOptions = true;
            miscParams.connectionMode = cloudContentDownloadActivity.connectionMode;
            viewerIntent.putExtra("params.MISC", miscParams);
            this.activity.startActivityForResult(viewerIntent, 3);
            return;
        }
        Intent converterIntent = this.activity.copyIntentParams(this.activity.getIntent());
        // A MIME type code of 1 selects LocalFileConverterActivity; any other code, including one
        // for an unknown type, selects RemoteFileConverterActivity.
        if (ImageUtil.getMimeTypeCode(
            ImageUtil.getMimeTypeOfUri(this.activity.getContentResolver(),
                this.activity.downloadedFileUri)) == 1) {
            converterIntent.setClass(this.activity, LocalFileConverterActivity.class);
        } else {
            converterIntent.setClass(this.activity, RemoteFileConverterActivity.class);
        }
        // The converter intent is marked as a cloud print and carries the activity's service id
        // along with the print params.
        converterIntent.putExtra("is.cloud.print", true);
        converterIntent.putExtra("selected.service.id", this.activity.serviceId);
        ParcelableItem printSettings = this.activity.getPrintParams(converterIntent);
        printSettings.uri = this.activity.downloadedFileUri;
        converterIntent.putExtra("params.PRINT", printSettings);
        this.activity.startActivityForResult(converterIntent, 4);
    }
}
