/*
 * Applies a copy-count choice from a list dialog to the activity's printer, then closes the dialog
 * and refreshes the summary.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class CopyCopiesClickListener implements DialogInterface.OnClickListener {
    public final IJCopySettingActivity activity;

    public CopyCopiesClickListener(IJCopySettingActivity iJCopySettingActivity) {
        this.activity = iJCopySettingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list index is zero-based, so item 0 sets one copy and item 4 sets five.
        activity.printer.setCopyCopies(which + 1);
        dialog.dismiss();
        activity.refreshSummary();
    }
}
