/*
 * Runnable that reports a failed cloud download count. It hides the activity's progress dialog,
 * then shows an alert with the count-failed message. That alert's OK button hands control to
 * CloudContentOkListener, which moves on to a selection screen.
 */
package app.ui.listener;

import android.app.Dialog;

import app.printer.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;

public class CloudDownloadRunnable implements Runnable {
    private final CloudContentDownloadActivity activity;

    public CloudDownloadRunnable(CloudContentDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.progressDialog.hide();
        CloudContentDownloadActivity activity = this.activity;
        if (activity != null) {
            // The title is null, so the alert shows only the message and its single OK button.
            Dialog dialog = new AlertDialogBuilder(activity).setTitle(null).setMessage(R.string.cmn_cloud_content_download_count_failed).setPositiveButton(R.string.cmn_dialog_ok, new CloudContentOkListener(this.activity)).create();
            dialog.show();
            return;
        }
        throw null;
    }
}
