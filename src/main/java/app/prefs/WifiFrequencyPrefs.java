/*
 * PrefsStore bound to the private preferences file named wifiFrequencyRecorded.
 */
package app.prefs;

import android.content.Context;

public class WifiFrequencyPrefs extends PrefsStore {
    public WifiFrequencyPrefs(final Context context) {
        super(context, "wifiFrequencyRecorded");
    }
}
