package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;

/**
 * Finishes the viewer on dialog dismissal when the dialog status is 3.
 */
public class ViewerDismissListener implements DialogInterface.OnDismissListener {
    public final ViewerActivity activity;

    public ViewerDismissListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any other status leaves the viewer open after the dialog closes.
        if (activity.dialogHelper.resultCode == 3) {
            activity.finish();
        }
    }
}
