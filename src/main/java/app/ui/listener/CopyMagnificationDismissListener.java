/*
 * After the magnification dialog closes, brings the selection lists in copySettings in line with
 * the printer's magnification and refreshes the summary.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class CopyMagnificationDismissListener implements DialogInterface.OnDismissListener {
    public final IJCopySettingActivity activity;

    public CopyMagnificationDismissListener(IJCopySettingActivity iJCopySettingActivity) {
        this.activity = iJCopySettingActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        int mag = activity.printer.getCopyMagnification();
        // List 3 selects the entry that matches mag, and the index it returns is kept in
        // magnificationIndex.
        activity.magnificationIndex =
            activity.copySettings.selectByValue(3, mag);

        // A mag of 1 selects value 1 in list 5; any other value clears list 5.
        if (mag == 1) {
            activity.copySettings.selectByValue(5, 1);
        } else {
            activity.copySettings.deselectAll(5);
        }

        // With mag 2, list 4 follows the printer's fixed magnification and its index is stored;
        // otherwise list 4 is cleared and fixedMagnificationIndex keeps its old value.
        if (mag == 2) {
            activity.fixedMagnificationIndex =
                activity.copySettings.selectByValue(4, activity.printer.getCopyFixMagnification());
        } else {
            activity.copySettings.deselectAll(4);
        }

        activity.refreshSummary();
    }
}
