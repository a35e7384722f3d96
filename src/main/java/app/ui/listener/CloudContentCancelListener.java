/*
 * Dialog button handler that closes the cloud download screen: any button it is attached to
 * finishes the activity held since construction, without checking which button was pressed.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;

public class CloudContentCancelListener implements DialogInterface.OnClickListener {
    private final CloudContentDownloadActivity activity;

    public CloudContentCancelListener(CloudContentDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.activity.finish();
    }
}
