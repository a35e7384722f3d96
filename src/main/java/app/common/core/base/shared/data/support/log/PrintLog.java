package app.common.core.base.shared.data.support.log;

import android.util.Log;

/**
 * Debug log of the print library.
 */
public class PrintLog {
    private static final String TAG = "PrintLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
