/*
 * Runnable that reports a cloud connection failure: it hides the activity's progress dialog, sends
 * an analytics event, then shows an untitled alert with a resource message and one positive
 * button.
 */
package app.ui.listener;

import android.app.AlertDialog;

import app.notice.AnalyticsTracker;
import app.printer.dialog.AlertDialogBuilder;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;

public class CloudConnectionErrorTask implements Runnable {
    public final CloudContentDownloadActivity activity;

    public CloudConnectionErrorTask(CloudContentDownloadActivity cloudContentDownloadActivity) {
        this.activity = cloudContentDownloadActivity;
    }

    @Override
    public void run() {
        this.activity.progressDialog.hide();
        CloudContentDownloadActivity cloudContentDownloadActivity = this.activity;
        AnalyticsTracker.sendEvent("CloudConnectionError");
        AlertDialog.Builder builder = new AlertDialogBuilder(cloudContentDownloadActivity).setTitle(
            null).setMessage(2131821200).setPositiveButton(
            2131821172, new CloudContentCancelListener(cloudContentDownloadActivity));
        builder.create().show();
    }
}
