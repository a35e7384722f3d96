package app.log;

import androidx.annotation.Nullable;

import app.util.EventLogger;

public final class Log2 {
    /**
     * Calls at level 10 or above always pass the filters below. A lower level passes only when it
     * is at least this value. With the default 10, a level-3 call is dropped and a level-10 call
     * proceeds.
     */
    public static int level = 10;

    public static String prefixDash(@Nullable final String s) {
        return (s == null || !s.startsWith(" - ")) ?
                EventLogger.concat(" - ", s) :
                s;
    }

    // Joins a method name and a message; z selects the '.' (static) or '#' (instance) separator.
    @Nullable
    public static String formatCall(@Nullable String s, @Nullable String s2, boolean z) {
        if (z) {
            if (s2 == null) {
                return s;
            }
            if (s2.length() == 0) {
                return s;
            }
            if (s2.indexOf(".") != 0) {
                s2 = EventLogger.concat(".", s2);
            }
        } else {
            // In the instance form a null or empty s2 gives "()". So formatCall("msg", null,
            // false) yields "() msg" and formatCall("msg", "run", false) yields "#run() msg".
            s2 = (s2 == null || s2.length() <= 0) ? "()" : s2.indexOf("#") != 0 ? EventLogger.concat("#", s2) : s2;
        }
        // Any ')' already in s2 suppresses the appended "()", so "run(x)" is kept as is.
        if (s2.lastIndexOf(")") < 0) {
            s2 = EventLogger.concat(s2, "()");
        }
        return EventLogger.concatThree(s2, " ", s);
    }

    @Nullable
    public static String stripPackage(@Nullable String in) {
        String out;

        // '$' becomes '#' before the last '.' is searched, so "a.b.Outer$Inner" becomes
        // "Outer#Inner". A trailing dot leaves the string whole.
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
    public static void writeLog(boolean flag, int i, @Nullable String s, @Nullable String s2) {
        if ((i < level) && (i < 10)) {
            return;
        }
        String s3 = "[0x" + Integer.toHexString(Thread.currentThread().hashCode()) + "]";
        if (s != null && s.length() > 23) {
            s.substring(0, 24);
        }
    }

    public static void logError(@Nullable Object obj, @Nullable String s, @Nullable String s2) {
        if (level > 9) {
            return;
        }
        writeLog(true, 9, stripPackage(obj.getClass().getSimpleName()), formatCall((s2 == null || s2.length() == 0) ? "critical error" : s2, s, false));
    }

    public static void logCall(int log, @Nullable Object obj, @Nullable String s, @Nullable String s2) {
        if ((log < level) && (log < 10)) {
            return;
        }
        if (s == null || s.length() == 0) {
            return;
        }
        logMethod(log, obj, s, prefixDash(s2));
    }

    public static void logMethod(int log, @Nullable Object obj, @Nullable String s, @Nullable String s2) {
        if ((log < level) && (log < 10)) {
            return;
        }
        writeLog(false, log, stripPackage((obj != null) ? obj.getClass().getSimpleName() : ""), formatCall((s2 == null) ? "method call" : s2, s, false));
    }

    public static <T> void logClassCall(int log, @Nullable Class<T> cls, @Nullable String s, @Nullable String s2) {
        if ((log < level) && (log < 10)) {
            return;
        }
        if (s == null || s.length() == 0) {
            return;
        }
        // Unlike logCall, nothing is logged when the message is null or empty.
        if (s2 != null && s2.length() != 0) {
            logStaticCall(log, cls, s, prefixDash(s2));
        }
    }

    public static <T> void logStaticCall(int log, @Nullable Class<T> cls, @Nullable String s, @Nullable String s2) {
        if ((log < level) && (log < 10)) {
            return;
        }
        if (s == null) {
            return;
        }
        if (s.length() == 0) {
            return;
        }
        writeLog(false, log, stripPackage((cls != null) ? cls.getSimpleName() : ""), formatCall((s2 == null) ? "method call" : s2, s, true));
    }
}
