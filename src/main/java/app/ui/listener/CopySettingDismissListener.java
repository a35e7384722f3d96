/*
 * When the copy settings dialog is dismissed, the UI is synced with the printer's copy density.
 * The matching entry in group 6 is selected and its index is stored in densityIndex. Value 1 is
 * selected in group 7 only when the density is 1; otherwise group 7 is cleared. The summary is
 * refreshed last, so it shows the updated selections.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class CopySettingDismissListener implements DialogInterface.OnDismissListener {

    public final IJCopySettingActivity activity;

    public CopySettingDismissListener(IJCopySettingActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        int density = activity.printer.getCopyDensity();
        activity.densityIndex = activity.copySettings.selectByValue(6, density);

        if (density == 1) {
            activity.copySettings.selectByValue(7, 1);
        } else {
            activity.copySettings.deselectAll(7);
        }
        activity.refreshSummary();
    }
}
