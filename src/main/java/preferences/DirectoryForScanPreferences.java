/*
 * Stores a scan directory URI as a string under "directory_for_scan.uri" in the PrefsStore named
 * "directory_for_scan".
 */
package preferences;

import android.content.Context;

import app.prefs.PrefsStore;

public class DirectoryForScanPreferences extends PrefsStore {
    public DirectoryForScanPreferences(Context context) {
        super(context, "directory_for_scan");
    }

    public void setUri(String uri) {
        super.putValue("directory_for_scan.uri", uri);
    }
}
