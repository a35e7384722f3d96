/*
 * Dialog show hook for the copy progress dialog. It adjusts the dialog's buttons once they exist
 * and ties the cancel button to the activity's copy thread, handler and copy state.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public class CopyProgressDialogShowListener implements DialogInterface.OnShowListener {
    public final IJCopyActivity activity;

    public CopyProgressDialogShowListener(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Hide the positive button.
        activity.copyProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

        final Button cancelButton = activity.copyProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // click listener of <cancel> button.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on the button itself, so the dialog's automatic dismiss is
                // bypassed and the dialog stays open while cancelling. With no copy thread, a tap
                // has no effect.
                if (activity.copyThread != null) {
                    activity.statusText.setText(R.string.cancel_message);

                    // A running thread is asked to stop through its flag. A thread that has ended
                    // can no longer react, so message 17 goes to the handler directly.
                    if (activity.copyThread.isAlive()) {
                        activity.copyThread.cancelRequested = true;
                    } else {
                        activity.copyHandler.sendEmptyMessage(17);
                    }

                    activity.state = IJCopyActivity.CopyState.CANCELING;
                    // Disabling the button makes later taps do nothing while the cancel is in
                    // progress.
                    cancelButton.setEnabled(false);
                }
            }
        });
    }
}
