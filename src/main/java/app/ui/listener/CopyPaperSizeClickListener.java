/*
 * Stores a paper-size choice: the clicked index picks a value from list 1 of copySettings, and
 * that value goes to the printer before the summary refreshes.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.cache.CacheSettings;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class CopyPaperSizeClickListener implements DialogInterface.OnClickListener {
    public final IJCopySettingActivity activity;

    public CopyPaperSizeClickListener(IJCopySettingActivity iJCopySettingActivity) {
        this.activity = iJCopySettingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.printer.setCopyPaperSize(activity.copySettings.selectByIndex(1, which));
        // The raw clicked index is kept, the same index passed to selectByIndex above.
        activity.paperSizeIndex = which;
        dialog.dismiss();
        activity.refreshSummary();

        // CacheSettings.paperSettingChanged is set only when the repository cache exists.
        if (activity.settingsPresenter.stateHolder.source != null) {
            // Without a cache source the flag is left as it was, so a false value is never written
            // here.
            CacheSettings.paperSettingChanged = true;
        }
    }
}
