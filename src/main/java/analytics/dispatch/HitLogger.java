package analytics.dispatch;

import android.util.Log;

/**
 * Logging of the hit builders, which have no core at hand.
 */
public final class HitLogger {
    public static void warn(String message) {
        Log.w(AnalyticsConstants.logTag.value, message);
    }
}
