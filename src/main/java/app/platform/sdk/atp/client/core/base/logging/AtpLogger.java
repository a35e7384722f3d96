package app.platform.sdk.atp.client.core.base.logging;

import android.util.Log;

/**
 * Log of the device-token client: messages and values at an android.util.Log level, and errors
 * with their code.
 */
public class AtpLogger {
    public static final String TAG = "ATP";

    public static void log(int level, String message) {
        Log.println(level, TAG, String.valueOf(message));
    }

    public static void logValue(int level, long value) {
        Log.println(level, TAG, String.valueOf(value));
    }

    public static void logError(int code, Throwable error) {
        Log.e(TAG, "error " + code, error);
    }

    public static void logErrorWithCause(int code, Throwable error, Throwable cause) {
        Log.e(TAG, "error " + code + " cause " + cause, error);
    }
}
