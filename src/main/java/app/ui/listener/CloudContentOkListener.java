/*
 * Dialog button handler that leaves the cloud download screen for a selection screen chosen by the
 * activity's target field. A target of 0 opens image selection. Any other target opens document
 * selection when scoped storage is enabled, and file selection when it is not.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;

import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.DocumentSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.FileSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageSelectActivity;

public class CloudContentOkListener implements DialogInterface.OnClickListener {
    private final CloudContentDownloadActivity activity;

    public CloudContentOkListener(CloudContentDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (this.activity.target == 0) {
            Intent intent = new Intent(new Intent(this.activity, ImageSelectActivity.class));
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the chosen screen lower in
            // the task and removes the activities above it, rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.activity.startActivity(intent);
            return;
        }
        Intent intent = new Intent();
        if (ImageUtil.isScopedStorageEnabled()) {
            intent.setClass(this.activity, DocumentSelectActivity.class);
        } else {
            intent.setClass(this.activity, FileSelectActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.activity.startActivity(intent);
    }
}
