package analytics.dispatch;

import android.text.TextUtils;
import android.util.Log;
import analytics.hit.AnalyticsContext;
import analytics.hit.AnalyticsTracker;
import app.support.util.AppHelper;

public class BaseLogger {
    public final AnalyticsCore service;

    public BaseLogger(AnalyticsCore analyticsCore) {
        AppHelper.requireNonNull(analyticsCore);
        this.service = analyticsCore;
    }

    /**
     * Null becomes the empty string, so formatMessage leaves that argument out.
     */
    public static String stringify(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof Boolean) {
            if (obj == Boolean.TRUE) {
                return "true";
            }
            return "false";
        } else if (!(obj instanceof Throwable)) {
            return obj.toString();
        } else {
            return ((Throwable) obj).toString();
        }
    }

    /**
     * Empty parts are skipped along with their separator. ("Sent", 3, null, "x") gives "Sent: 3,
     * x", and ("", "a", "b", null) gives "a, b".
     */
    public static String formatMessage(String str, Object obj, Object obj2, Object obj3) {
        String str2 = str == null ? "" : str;
        String stringify = stringify(obj);
        String stringify2 = stringify(obj2);
        String stringify3 = stringify(obj3);
        StringBuilder sb = new StringBuilder();
        String str3 = "";
        if (!TextUtils.isEmpty(str2)) {
            sb.append(str2);
            str3 = ": ";
        }
        if (!TextUtils.isEmpty(stringify)) {
            sb.append(str3);
            sb.append(stringify);
            str3 = ", ";
        }
        if (!TextUtils.isEmpty(stringify2)) {
            sb.append(str3);
            sb.append(stringify2);
            str3 = ", ";
        }
        if (!TextUtils.isEmpty(stringify3)) {
            sb.append(str3);
            sb.append(stringify3);
        }
        return sb.toString();
    }

    /**
     * Every call goes to logcat when the tag allows that level. Only levels of 5 (Log.WARN) and
     * above are also kept as records, and only when the service has a logger.
     */
    public final void log(int i, String str, Object obj, Object obj2, Object obj3) {
        int i2;
        String formatMessage;
        AnalyticsCore analyticsCore = this.service;
        BaseLogger baseLogger = analyticsCore == null ? null : analyticsCore.logger;
        if (baseLogger != null) {
            String str2 = AnalyticsConstants.logTag.value;
            // Logcat gets the raw arguments. The stored record gets them after
            // EnhancedLogger.sanitize.
            if (Log.isLoggable(str2, i)) {
                Log.println(i, str2, formatMessage(str, obj, obj2, obj3));
            }
            if (i < 5) {
                return;
            }
            // Locking on the shared logger serializes record building and appends to messageLog.
            synchronized (baseLogger) {
                // For levels of 5 and above, a null message throws here once a logger is present.
                AppHelper.requireNonNull(str);
                // The level is clamped to 0..8 so it can index the nine-character table. The Log
                // constants 2 to 7 map to V, D, I, W, E, A, and anything above maps to '?'.
                if (i < 0) {
                    i2 = 0;
                } else {
                    i2 = i;
                }
                if (i2 >= 9) {
                    i2 = 8;
                }
                // The mode character is 'C' (67) when config is enabled and 'c' (99) otherwise.
                int i3 = baseLogger.service.config.isEnabled() ? 67 : 99;
                char c = "01VDIWEA?".charAt(i2);
                String str3 = VersionInfo.version;
                formatMessage = formatMessage(str, EnhancedLogger.sanitize(obj), EnhancedLogger.sanitize(obj2), EnhancedLogger.sanitize(obj3));
                // Stored record: "3", level char, mode char, version, ":", message
                StringBuilder sb = new StringBuilder(String.valueOf(str3).length() + 4 + String.valueOf(formatMessage).length());
                sb.append("3");
                sb.append(c);
                sb.append((char) i3);
                sb.append(str3);
                sb.append(":");
                sb.append(formatMessage);
                String sb2 = sb.toString();
                // Records are cut to at most 1024 characters.
                if (sb2.length() > 1024) {
                    sb2 = sb2.substring(0, 1024);
                }
                AnalyticsCore analyticsCore2 = baseLogger.service;
                InitializableLogger initializableLogger = analyticsCore2.hitDispatcher;
                HitDispatcher hitDispatcher = null;
                // Until the hit dispatcher is initialized, the record is dropped.
                if (initializableLogger != null && initializableLogger.isInitialized()) {
                    hitDispatcher = analyticsCore2.hitDispatcher;
                }
                if (hitDispatcher != null) {
                    hitDispatcher.messageLog.add(sb2);
                }
            }
            return;
        }
        String str4 = AnalyticsConstants.logTag.value;
        if (Log.isLoggable(str4, i)) {
            Log.println(i, str4, formatMessage(str, obj, obj2, obj3));
        }
    }

    public final void logVerbose(String str, Object obj) {
        log(2, str, obj, null, null);
    }

    public final void logDebug(String str, Object obj) {
        log(3, str, obj, null, null);
    }

    public final void logDebugPair(String str, Object obj, Object obj2) {
        log(3, str, obj, obj2, null);
    }

    public final EnhancedLogger getEnhancedLogger() {
        return this.service.getEnhancedLogger();
    }

    public final void logWarnPair(String str, Object obj, Object obj2) {
        log(5, str, obj, obj2, null);
    }

    public final AnalyticsContext getAnalyticsContext() {
        return this.service.getAnalyticsContext();
    }

    public final AnalyticsTracker getSettings() {
        return this.service.getSettings();
    }

    public final ServiceStore getTracker() {
        return this.service.getTracker();
    }

    public final ExceptionReporter getExceptionReporter() {
        AnalyticsCore analyticsCore = this.service;
        AnalyticsCore.checkReady(analyticsCore.exceptionReporter);
        return analyticsCore.exceptionReporter;
    }

    public final HitDispatcher getHitDispatcher() {
        AnalyticsCore analyticsCore = this.service;
        AnalyticsCore.checkReady(analyticsCore.hitDispatcher);
        return analyticsCore.hitDispatcher;
    }

    public final void logWarn(String str, Object obj) {
        log(5, str, obj, null, null);
    }

    public final void logErrorPair(String str, Object obj, Object obj2) {
        log(6, str, obj, obj2, null);
    }

    public final void logError(String str, Object obj) {
        log(6, str, obj, null, null);
    }

    public final void logVerboseMessage(String str) {
        log(2, str, null, null, null);
    }

    public final void logDebugMessage(String str) {
        log(3, str, null, null, null);
    }

    public final void logWarnMessage(String str) {
        log(5, str, null, null, null);
    }

    public final void logErrorMessage(String str) {
        log(6, str, null, null, null);
    }
}
