/*
 * PrefsStore on the InitialLaunch file; setInitialLaunchDone records false under the
 * IsInitialLaunch key.
 */
package app.prefs;

import android.content.Context;

public class InitialLaunchPrefs extends PrefsStore {
    public InitialLaunchPrefs(final Context context) {
        super(context, "InitialLaunch");
    }

    public void setInitialLaunchDone() {
        super.putValue("IsInitialLaunch", Boolean.FALSE);
    }
}
