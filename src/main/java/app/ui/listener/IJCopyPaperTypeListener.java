/*
 * Dialog choice handler for the copy paper type. It maps the chosen index to a paper type through
 * setting key 2, sends it to the printer, remembers the index, closes the dialog and refreshes the
 * summary.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.cache.CacheSettings;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class IJCopyPaperTypeListener implements DialogInterface.OnClickListener {
    private final IJCopySettingActivity activity;

    public IJCopyPaperTypeListener(IJCopySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IJCopySettingActivity settingsActivity = this.activity;
        settingsActivity.printer.setCopyPaperType(settingsActivity.copySettings.selectByIndex(2, which));
        this.activity.paperTypeIndex = which;
        dialog.dismiss();
        this.activity.refreshSummary();
        // The change flag is raised only when the settings presenter's state holder has a
        // CacheSettings source; with null, nothing is flagged.
        CacheSettings settings = (CacheSettings) this.activity.settingsPresenter.stateHolder.source;
        if (settings != null) {
            // paperSettingChanged is static, so this affects every CacheSettings, not only this model's.
            CacheSettings.paperSettingChanged = true;
        }
    }
}
