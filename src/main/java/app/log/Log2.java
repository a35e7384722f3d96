/*
 * Static logging helpers that filter by a numeric level and build "Class#method() message" or
 * "Class.method() message" strings for writeLog. Callers go through logCall, logMethod,
 * logClassCall, logStaticCall, logError or printTrace. These check the level, shorten the class
 * name with stripPackage, add a " - " prefix or default text, and hand the result of formatCall to
 * writeLog.
 */
package app.log;

import androidx.annotation.Nullable;

import app.util.EventLogger;

public final class Log2 {
    /**
     * A call with log below level and below 10 is dropped, so with the default of 10 only log
     * values of 10 or more pass. logError and printTrace do nothing unless level is 9 or lower.
     */
    public static int level = 10;

    /**
     * Adds the " - " prefix once; text that already starts with it is returned unchanged.
     */
    public static String prefixDash(@Nullable final String text) {
        return (text == null || !text.startsWith(" - ")) ?
                EventLogger.concat(" - ", text) :
                text;
    }

    // Joins a method name and a message; isStatic selects the '.' (static) or '#' (instance) separator.
    @Nullable
    public static String formatCall(@Nullable String message, @Nullable String method, boolean isStatic) {
        if (isStatic) {
            if (method == null) {
                return message;
            }
            if (method.length() == 0) {
                return message;
            }
            if (method.indexOf(".") != 0) {
                // In the static form a method without a leading '.' gains one, so
                // formatCall("msg", "run", true) gives ".run() msg"; a null or empty method
                // returns the message alone.
                method = EventLogger.concat(".", method);
            }
        } else {
            // In the instance form a null or empty method gives "()". So formatCall("msg", null,
            // false) yields "() msg" and formatCall("msg", "run", false) yields "#run() msg".
            method = (method == null || method.length() <= 0) ? "()" : method.indexOf("#") != 0 ? EventLogger.concat("#", method) : method;
        }
        // Any ')' already in method suppresses the appended "()", so "run(x)" is kept as is.
        if (method.lastIndexOf(")") < 0) {
            method = EventLogger.concat(method, "()");
        }
        return EventLogger.concatThree(method, " ", message);
    }

    @Nullable
    public static String stripPackage(@Nullable String in) {
        String out;

        out = (in != null) ? in.replace('$', '#') : null;

        if (out != null) {
            int p = out.lastIndexOf('.');
            if (p >= 0 && p + 1 < out.length())
                out = out.substring(p + 1);
        }

        return out;
    }

    public static void printTrace(@Nullable Throwable e) {
        if (level > 9) {
            return;
        }
        e.printStackTrace();
    }

    // Output is disabled; only the thread tag and the shortened tag are computed.
    public static void writeLog(boolean flag, int log, @Nullable String tag, @Nullable String message) {
        if ((log < level) && (log < 10)) {
            return;
        }
        String threadTag = "[0x" + Integer.toHexString(Thread.currentThread().hashCode()) + "]";
        if (tag != null && tag.length() > 23) {
            tag.substring(0, 24);
        }
    }

    public static void logError(@Nullable Object caller, @Nullable String method, @Nullable String message) {
        if (level > 9) {
            return;
        }
        // A null or empty message is replaced by "critical error" and logged at level 9 in
        // instance form.
        writeLog(true, 9, stripPackage(caller.getClass().getSimpleName()), formatCall((message == null || message.length() == 0) ? "critical error" : message, method, false));
    }

    public static void logCall(int log, @Nullable Object caller, @Nullable String method, @Nullable String message) {
        if ((log < level) && (log < 10)) {
            return;
        }
        // Calls without a method name are dropped before the message is prefixed.
        if (method == null || method.length() == 0) {
            return;
        }
        logMethod(log, caller, method, prefixDash(message));
    }

    public static void logMethod(int log, @Nullable Object caller, @Nullable String method, @Nullable String message) {
        if ((log < level) && (log < 10)) {
            return;
        }
        // A null caller gives an empty tag, and a null message becomes "method call".
        writeLog(false, log, stripPackage((caller != null) ? caller.getClass().getSimpleName() : ""), formatCall((message == null) ? "method call" : message, method, false));
    }

    public static <T> void logClassCall(int log, @Nullable Class<T> cls, @Nullable String method, @Nullable String message) {
        if ((log < level) && (log < 10)) {
            return;
        }
        if (method == null || method.length() == 0) {
            return;
        }
        // Unlike logCall, an empty or null message is dropped here rather than defaulted.
        if (message != null && message.length() != 0) {
            logStaticCall(log, cls, method, prefixDash(message));
        }
    }

    public static <T> void logStaticCall(int log, @Nullable Class<T> cls, @Nullable String method, @Nullable String message) {
        if ((log < level) && (log < 10)) {
            return;
        }
        if (method == null) {
            return;
        }
        if (method.length() == 0) {
            return;
        }
        // Uses the static form of formatCall, so the class and method are joined by '.'.
        writeLog(false, log, stripPackage((cls != null) ? cls.getSimpleName() : ""), formatCall((message == null) ? "method call" : message, method, true));
    }
}
