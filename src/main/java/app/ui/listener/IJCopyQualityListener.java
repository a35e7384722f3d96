/*
 * Dialog choice handler for copy quality. The chosen index is resolved through setting key 8 and
 * the result goes to the printer. The index is kept in qualityIndex, and the dialog closes before
 * the summary is refreshed.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class IJCopyQualityListener implements DialogInterface.OnClickListener {
    private final IJCopySettingActivity activity;

    public IJCopyQualityListener(IJCopySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IJCopySettingActivity settings = this.activity;
        settings.printer.setCopyQuality(settings.copySettings.selectByIndex(8, which));
        this.activity.qualityIndex = which;
        dialog.dismiss();
        this.activity.refreshSummary();
    }
}
