/*
 * Dialog click listener that finishes the RemoteFileConverterActivity for any button; neither the
 * dialog nor the which argument is read.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;

public class RemoteFinishClickListener implements DialogInterface.OnClickListener {
    public final RemoteFileConverterActivity activity;

    public RemoteFinishClickListener(RemoteFileConverterActivity remoteFileConverterActivity) {
        this.activity = remoteFileConverterActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
