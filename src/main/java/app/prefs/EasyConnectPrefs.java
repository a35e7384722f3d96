/*
 * PrefsStore bound to the private preferences file named EasyConnectRecorded.
 */
package app.prefs;

import android.content.Context;

public class EasyConnectPrefs extends PrefsStore {
    public EasyConnectPrefs(final Context context) {
        super(context, "EasyConnectRecorded");
    }
}
