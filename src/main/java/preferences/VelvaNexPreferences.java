/*
 * Keeps three boolean flags per suffix in the PrefsStore named "directory_velvanex_preferences": a
 * running state and two guided flags. Each key is its base name with the suffix appended directly,
 * so suffix "_1" gives "webgs_guided_1". The getters return false when a key is absent.
 */
package preferences;

import android.content.Context;

import app.prefs.PrefsStore;

public class VelvaNexPreferences extends PrefsStore {
    public VelvaNexPreferences(Context context) {
        super(context, "directory_velvanex_preferences");
    }

    /**
     * Removes all three flags for one suffix, so each getter then returns its false default for
     * that suffix; other suffixes are untouched.
     */
    public void clearGuidedStates(String suffix) {
        remove("velvanex_running_state" + suffix);
        remove("webgs_guided" + suffix);
        remove("web_manual_guided" + suffix);
    }

    public boolean isVelvaNexRunning(String suffix) {
        return super.getBoolean("velvanex_running_state" + suffix, false);
    }

    public boolean isWebGsGuided(String suffix) {
        return super.getBoolean("webgs_guided" + suffix, false);
    }

    public boolean isWebManualGuided(String suffix) {
        return super.getBoolean("web_manual_guided" + suffix, false);
    }

    public void setVelvaNexRunning(String suffix, boolean value) {
        super.putValue("velvanex_running_state" + suffix, value);
    }

    public void setWebGsGuided(String suffix, boolean value) {
        super.putValue("webgs_guided" + suffix, value);
    }

    public void setWebManualGuided(String suffix, boolean value) {
        super.putValue("web_manual_guided" + suffix, value);
    }
}
