/*
 * Formats log messages with up to three values and writes them to the Android log under one shared
 * tag. At warning level and above it also builds a short record, capped in length, and appends it
 * to the hit dispatcher's message log once that dispatcher is initialized. Subclasses receive the
 * AnalyticsCore at construction. The level helpers all route through log, and the getters hand
 * back components held by that core.
 */
package analytics.dispatch;

import android.text.TextUtils;
import android.util.Log;
import analytics.hit.AnalyticsContext;
import analytics.hit.AnalyticsTracker;
import app.support.util.AppHelper;

public class BaseLogger {
    /**
     * Shared core. log reads its logger, config and hitDispatcher, and the getters return its
     * components.
     */
    public final AnalyticsCore service;

    public BaseLogger(AnalyticsCore analyticsCore) {
        AppHelper.requireNonNull(analyticsCore);
        this.service = analyticsCore;
    }

    /**
     * Turns one value into text for formatMessage. Null becomes the empty string, so formatMessage
     * skips it entirely, and Booleans print as true or false.
     */
    public static String stringify(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Boolean) {
            if (value == Boolean.TRUE) {
                return "true";
            }
            return "false";
        } else if (!(value instanceof Throwable)) {
            return value.toString();
        } else {
            return ((Throwable) value).toString();
        }
    }

    /**
     * Joins the message and values, skipping empty parts: a colon and space follow a non-empty
     * message, and commas separate the values. For example ("Send failed", 3, null, "x") gives
     * "Send failed: 3, x", while (null, 3, null, null) gives just "3".
     */
    public static String formatMessage(String message, Object first, Object second, Object third) {
        String text = message == null ? "" : message;
        String firstText = stringify(first);
        String secondText = stringify(second);
        String thirdText = stringify(third);
        StringBuilder sb = new StringBuilder();
        String separator = "";
        if (!TextUtils.isEmpty(text)) {
            sb.append(text);
            separator = ": ";
        }
        if (!TextUtils.isEmpty(firstText)) {
            sb.append(separator);
            sb.append(firstText);
            separator = ", ";
        }
        if (!TextUtils.isEmpty(secondText)) {
            sb.append(separator);
            sb.append(secondText);
            separator = ", ";
        }
        if (!TextUtils.isEmpty(thirdText)) {
            sb.append(separator);
            sb.append(thirdText);
        }
        return sb.toString();
    }

    /**
     * Writes to logcat when the tag is loggable at this level. Levels of 5 and up also produce a
     * stored record, but only when the core has a logger; with no core or no core logger, only the
     * logcat write happens.
     */
    public final void log(int level, String message, Object first, Object second, Object third) {
        int levelIndex;
        String formatMessage;
        AnalyticsCore analyticsCore = this.service;
        BaseLogger baseLogger = analyticsCore == null ? null : analyticsCore.logger;
        if (baseLogger != null) {
            String tag = AnalyticsConstants.logTag.value;
            if (Log.isLoggable(tag, level)) {
                Log.println(level, tag, formatMessage(message, first, second, third));
            }
            // Levels below 5, as used by the verbose and debug helpers, stop here and are never
            // stored.
            if (level < 5) {
                return;
            }
            // Locks the core's logger so that concurrent callers build and append records one at a
            // time.
            synchronized (baseLogger) {
                AppHelper.requireNonNull(message);
                if (level < 0) {
                    levelIndex = 0;
                } else {
                    levelIndex = level;
                }
                // Caps the index at 8, the last position in the level string, so charAt stays in
                // range; level 5 picks W and level 6 picks E.
                if (levelIndex >= 9) {
                    levelIndex = 8;
                }
                // C (67) when the config is enabled, c (99) otherwise.
                int modeChar = baseLogger.service.config.isEnabled() ? 67 : 99;
                char levelChar = "01VDIWEA?".charAt(levelIndex);
                String version = VersionInfo.version;
                // Unlike the logcat line, the stored record uses values passed through
                // EnhancedLogger.sanitize.
                formatMessage = formatMessage(message, EnhancedLogger.sanitize(first), EnhancedLogger.sanitize(second), EnhancedLogger.sanitize(third));
                // Stored record: "3", level char, mode char, version, ":", message
                StringBuilder sb = new StringBuilder(String.valueOf(version).length() + 4 + String.valueOf(formatMessage).length());
                sb.append("3");
                sb.append(levelChar);
                sb.append((char) modeChar);
                sb.append(version);
                sb.append(":");
                sb.append(formatMessage);
                String record = sb.toString();
                // Keeps at most 1024 characters, so a record such as "3WC1.2.34:" plus a long
                // message is cut at that length.
                if (record.length() > 1024) {
                    record = record.substring(0, 1024);
                }
                AnalyticsCore loggerCore = baseLogger.service;
                InitializableLogger initializableLogger = loggerCore.hitDispatcher;
                HitDispatcher hitDispatcher = null;
                // The record is dropped if the hit dispatcher is missing or not yet initialized.
                if (initializableLogger != null && initializableLogger.isInitialized()) {
                    hitDispatcher = loggerCore.hitDispatcher;
                }
                if (hitDispatcher != null) {
                    hitDispatcher.messageLog.add(record);
                }
            }
            return;
        }
        String tag = AnalyticsConstants.logTag.value;
        if (Log.isLoggable(tag, level)) {
            Log.println(level, tag, formatMessage(message, first, second, third));
        }
    }

    public final void logVerbose(String message, Object value) {
        log(2, message, value, null, null);
    }

    public final void logDebug(String message, Object value) {
        log(3, message, value, null, null);
    }

    public final void logDebugPair(String message, Object value, Object secondValue) {
        log(3, message, value, secondValue, null);
    }

    public final EnhancedLogger getEnhancedLogger() {
        return this.service.getEnhancedLogger();
    }

    /**
     * Level 5 helpers such as this one and logWarn are the lowest that reach the stored record.
     */
    public final void logWarnPair(String message, Object value, Object secondValue) {
        log(5, message, value, secondValue, null);
    }

    public final AnalyticsContext getAnalyticsContext() {
        return this.service.getAnalyticsContext();
    }

    public final AnalyticsTracker getAnalyticsTracker() {
        return this.service.getAnalyticsTracker();
    }

    public final ServiceStore getServiceStore() {
        return this.service.getServiceStore();
    }

    public final ExceptionReporter getExceptionReporter() {
        AnalyticsCore analyticsCore = this.service;
        // Passes the reporter through AnalyticsCore.checkReady before returning it;
        // getHitDispatcher does the same for the dispatcher.
        AnalyticsCore.checkReady(analyticsCore.exceptionReporter);
        return analyticsCore.exceptionReporter;
    }

    public final HitDispatcher getHitDispatcher() {
        AnalyticsCore analyticsCore = this.service;
        AnalyticsCore.checkReady(analyticsCore.hitDispatcher);
        return analyticsCore.hitDispatcher;
    }

    public final void logWarn(String message, Object value) {
        log(5, message, value, null, null);
    }

    public final void logErrorPair(String message, Object value, Object secondValue) {
        log(6, message, value, secondValue, null);
    }

    public final void logError(String message, Object value) {
        log(6, message, value, null, null);
    }

    public final void logVerboseMessage(String message) {
        log(2, message, null, null, null);
    }

    public final void logDebugMessage(String message) {
        log(3, message, null, null, null);
    }

    public final void logWarnMessage(String message) {
        log(5, message, null, null, null);
    }

    public final void logErrorMessage(String message) {
        log(6, message, null, null, null);
    }
}
