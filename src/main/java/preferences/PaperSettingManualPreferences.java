/*
 * Binds a PrefsStore to the store name "paper_setting_manual" and adds no members of its own.
 */
package preferences;

import android.content.Context;

import app.prefs.PrefsStore;

public final class PaperSettingManualPreferences extends PrefsStore {
    public PaperSettingManualPreferences(Context context) {
        super(context, "paper_setting_manual");
    }
}
