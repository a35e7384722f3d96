// Stand-in for the maker's device-token client logger (not available): writes to the Android log.
package app.net.log;

import android.util.Log;

public class AtpLogger {
    public static void log(int level, String message) {
        Log.println(level, "ATP", String.valueOf(message));
    }

    public static void logValue(int level, long value) {
        Log.println(level, "ATP", String.valueOf(value));
    }
}
