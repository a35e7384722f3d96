/*
 * Keeps the copy activity's rememberPassword flag in step with a checkbox and saves it under the
 * "copy_remember_password" preference key.
 */
package app.ui.listener;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public class CopyRememberPasswordListener implements CompoundButton.OnCheckedChangeListener {

    public final IJCopyActivity activity;
    public final SharedPreferences preferences;

    public CopyRememberPasswordListener(IJCopyActivity ctx, SharedPreferences prefs) {
        activity = ctx;
        preferences = prefs;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {

        activity.rememberPassword = isChecked;
        SharedPreferences.Editor edit = preferences.edit();
        // Reads back the field just set, so the activity flag and the stored value always match;
        // apply() saves without blocking the UI thread.
        edit.putBoolean("copy_remember_password", activity.rememberPassword);
        edit.apply();
    }
}
