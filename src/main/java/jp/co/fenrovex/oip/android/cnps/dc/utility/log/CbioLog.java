package jp.co.fenrovex.oip.android.cnps.dc.utility.log;

/**
 * Log utility with log levels. <br>
 * Use<br>
 * <pre>{@code
 *   CbioLog.setLevel(CbioLogLevel.DEBUG);
 *   CbioLog.outObjectMethod(CbioLogLevel.METHOD, this, "onCreate");
 * }</pre>
 */
@SuppressWarnings({
        "PMD.DoNotUseThreads"
})
public final class CbioLog {

    /** information header */
    private static final String INFO_HEADER = " - ";

    /** Log level */
    public static int level;

    /** thread id header */
    private static final String THREAD_ID_HEADER = "[0x";

    /** thread id footer */
    private static final String THREAD_ID_FOOTER = "]";

    /** value 255 */
    private static final int VALUE_255 = 255;

    /** value 256 */
    private static final int VALUE_256 = 256;

    /**
     * make tag name from class name and method name
     *
     * @param className class name
     * @param methodName method name
     * @param isStatic true:static false:instance
     * @return tag
     */
    public static String createTag(final String className, final String methodName,
            final boolean isStatic) {
        String className2 = className;
        String methodName2 = methodName;
        if (isStatic) {
            if (methodName == null || methodName.length() == 0) {
                return null;
            }
            if (methodName.indexOf(".") != 0) {
                methodName2 = "." + methodName;
            }
        } else {
            className2 = className.replace('$', '#');
            if (methodName == null || methodName.length() <= 0) {
                methodName2 = "()";
            } else {
                if (methodName.indexOf("#") != 0) {
                    methodName2 = "#" + methodName;
                }
            }
        }
        if (methodName2.lastIndexOf(")") < 0) {
            methodName2 = methodName2 + "()";
        }

        return className2 + methodName2;
    }

    /**
     * thread id get
     *
     * @return thread id
     */
    public static String getThreadId() {
        return THREAD_ID_HEADER + Integer.toHexString(Thread.currentThread().hashCode())
                + THREAD_ID_FOOTER;
    }

    /**
     * Synchronous log output
     *
     * @param tag log tag
     * @param message log message
     */
    public static void out(final String tag, final String message) {
        int cisLog = 100;
        out(false, cisLog, tag, message);
    }

    /**
     * synchronous log output
     *
     * @param addFinalLine final line flag
     * @param addThreadId true: thread ID is given
     * @param logLevel log level
     * @param tag log tag
     * @param message log message
     */
    public static void out(boolean addFinalLine,
            final boolean addThreadId,
            final int logLevel,
            final String tag,
            final String message) {

        synchronized (CbioLog.class) {
            if (logLevel < level && logLevel < CbioLogLevel.MUST) {
                return;
            }

            if (addThreadId) {
                getThreadId();
            }
        }
    }

    /**
     * synchronous log output with thread ID
     *
     * @param addFinalLine final line flag
     * @param logLevel log level
     * @param tag log tag
     * @param message log message
     */
    public static void out(final boolean addFinalLine, final int logLevel, final String tag,
            final String message) {
        synchronized (CbioLog.class) {
            out(addFinalLine, true, logLevel, tag, message);
        }
    }

    /**
     * Output a hex dump of the buffer, cut off after 256 bytes
     *
     * @param logLevel log level
     * @param tag log tag
     * @param parameterName parameter name
     * @param buffer buffer
     */
    public static void outBuffer(
            final int logLevel,
            final String tag,
            final String parameterName,
            final byte[] buffer) {
        outBuffer(logLevel, tag, parameterName, buffer, true);
    }

    /**
     * Output a hex dump of the buffer
     *
     * @param logLevel log level
     * @param tag log tag
     * @param parameterName parameter name
     * @param buffer buffer
     * @param cutLim When true, bytes after the first 256 are cut off
     */
    public static void outBuffer(
            final int logLevel,
            final String tag,
            final String parameterName,
            final byte[] buffer,
            final boolean cutLim) {

        if (logLevel < level && logLevel < CbioLogLevel.MUST) {
            return;
        }
        if (parameterName != null) {
            out(false, logLevel, tag, parameterName + ":");
        }

        if (cutLim && buffer.length > VALUE_256) {
            out(false, logLevel, tag,
                    "0-256 bytes （total："
                    + buffer.length + "バイト）");
        } else {
            out(false, logLevel, tag, "total：" + buffer.length + "バイト");
        }
        out(false, false, logLevel, tag, "+---+-------------------------------------------------+");
        out(false, false, logLevel, tag, "|   | 00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F |");
        out(false, false, logLevel, tag, "+---+-------------------------------------------------+");
        out(false, false, logLevel, tag, dumpBytesToHexString(buffer, " ", true, cutLim));
        out(false, false, logLevel, tag, "+---+-------------------------------------------------+");

    }

    /**
     * Construction log
     *
     * @param logLevel The log level. Recommended {@link CbioLogLevel#INFO}.
     * @param obj Object.
     */
    public static void outObjectConstructor(
            final int logLevel, final Object obj) {
        outObjectConstructor(logLevel, obj, null);
    }

    /**
     * Construction log
     *
     * @param logLevel The log level. Recommended {@link CbioLogLevel#INFO}.
     * @param obj Object.
     * @param message The information can be displayed. Will be output in the parentheses
     */
    public static void outObjectConstructor(
            final int logLevel, final Object obj, final String message) {
        final String fullCName = obj.getClass().getName();
        String cname = fullCName;
        final int idx = fullCName.lastIndexOf(".");
        if (idx >= 0) {
            cname = fullCName.substring(idx + 1);
        }
        final String field;
        if (message == null) {
            field = "()";
        } else {
            field = "(" + message + ")";
        }
        outObjectMethod(logLevel, obj, cname + field);
    }

    /**
     * Log of the function
     *
     * @param logLevel The log level. Recommended {@link CbioLogLevel#METHOD}.
     * @param obj Object.
     * @param localMethodName The name of the local part of the method name
     */
    public static void outObjectMethod(
            final int logLevel, final Object obj, final String localMethodName) {
        outObjectMethod(logLevel, obj, localMethodName, null);
    }

    /**
     * Log of the function (with arguments)
     *
     * @param logLevel The log level. Usually, {@link CbioLogLevel#METHOD}.
     * @param obj Object.
     * @param localMethodName The name of the local part of the method name
     * @param localArg The information can be displayed.
     */
    public static void outObjectMethod(
            final int logLevel, final Object obj, final String localMethodName, final String localArg) {
        if (logLevel < level && logLevel < CbioLogLevel.MUST) {
            return;
        }
        String tag = obj.getClass().getName();
        tag = CbioLog.createTag(tag, localMethodName, false);
        String msg = localArg;
        if (msg == null) {
            msg = "method call";
        }
        out(false, logLevel, tag, msg);
    }

    /**
     * Error log of the function (with arguments)
     *
     * @param obj Object.
     * @param localMethodName The name of the local part of the method name
     * @param message The information can be displayed.
     */
    public static void outObjectError(final Object obj, final String localMethodName, final String message) {
        if (level > CbioLogLevel.ERROR) {
            return;
        }
        String tag = obj.getClass().getName();
        tag = CbioLog.createTag(tag, localMethodName, false);
        String msg = message;
        if (msg == null || msg.length() == 0) {
            msg = "critical error";
        }
        out(true, CbioLogLevel.ERROR, tag, msg);
    }

    /**
     * Log
     *
     * @param logLevel The log level. Usually, {@link CbioLogLevel#INFO}.
     * @param obj Object.
     * @param localMethodName The name of the local part of the method name
     * @param message The information can be displayed. Will be output after " - "
     */
    public static void outObjectInfo(final int logLevel, final Object obj, final String localMethodName, final String message) {
        if (logLevel < level && logLevel < CbioLogLevel.MUST) {
            return;
        }
        if (localMethodName == null || localMethodName.length() == 0) {
            return;
        }
        String msg = addInfoHeader(message);
        outObjectMethod(logLevel, obj, localMethodName, msg);
    }

    /**
     * Log(The toggle display of boolean)
     *
     * @param logLevel The log level. Usually, {@link CbioLogLevel#INFO}.
     * @param obj Object.
     * @param localMethodName The name of the local part of the method name
     * @param info The information can be displayed. true:"true" false:"false"
     */
    public static void outObjectInfo(final int logLevel, final Object obj, final String localMethodName, final boolean info) {
        if ((logLevel < level) && (logLevel < CbioLogLevel.MUST)) {
            // necessary not to be calculated the character string
            return;
        }
        String s = "false";
        if (info) {
            s = "true";
        }
        outObjectInfo(logLevel, obj, localMethodName, s);
    }

    /**
     * Error log of a static method
     *
     * @param className The class name
     * @param localMethodName The name of the local part of the method name
     * @param message The error information that can be displayed.
     */
    public static void outStaticError(final String className, final String localMethodName, final String message) {
        if (level > CbioLogLevel.ERROR) {
            return;
        }
        String tag = CbioLog.createTag(className, localMethodName, true);
        String msg = message;
        if (msg == null || msg.length() == 0) {
            msg = "critical error";
        }
        out(true, CbioLogLevel.ERROR, tag, msg);
    }

    /**
     * Log
     *
     * @param logLevel The log level. Usually, {@link CbioLogLevel#INFO}.
     * @param className The class name
     * @param localMethodName The name of the local part of the method name
     * @param localArg The information can be displayed. Will be output after " - "
     */
    public static void outStaticInfo(final int logLevel, final String className, final String localMethodName, final String localArg) {
        if (logLevel < level && logLevel < CbioLogLevel.MUST) {
            return;
        }
        if (localMethodName == null || localMethodName.length() == 0) {
            return;
        }
        if (localArg == null) {
            return;
        }
        if (localArg.length() == 0) {
            return;
        }
        String msg = addInfoHeader(localArg);
        outStaticMethod(logLevel, className, localMethodName, msg);
    }

    /**
     * Log(The toggle display of boolean)
     *
     * @param logLevel The log level. Usually, {@link CbioLogLevel#INFO}.
     * @param className The class name
     * @param localMethodName The name of the local part of the method name
     * @param info The information can be displayed. true:"true" false:"false"
     */
    public static void outStaticInfo(final int logLevel, final String className, final String localMethodName, final boolean info) {
        if ((logLevel < level) && (logLevel < CbioLogLevel.MUST)) {
            // necessary not to be calculated the character string
            return;
        }
        String s = "false";
        if (info) {
            s = "true";
        }
        outStaticInfo(logLevel, className, localMethodName, s);
    }

    /**
     * Log of the function
     *
     * @param logLevel The log level. Recommended {@link CbioLogLevel#METHOD}.
     * @param className The class name
     * @param localMethodName The name of the local part of the method name
     */
    public static void outStaticMethod(
            final int logLevel, final String className, final String localMethodName) {
        outStaticMethod(logLevel, className, localMethodName, null);
    }

    /**
     * Log of the function (with arguments)
     *
     * @param logLevel The log level. Usually, {@link CbioLogLevel#METHOD}.
     * @param className The class name
     * @param localMethodName The name of the local part of the method name
     * @param localArg The information can be displayed.
     */
    public static void outStaticMethod(
            final int logLevel, final String className, final String localMethodName, final String localArg) {
        if (logLevel < level && logLevel < CbioLogLevel.MUST) {
            return;
        }
        if (localMethodName == null || localMethodName.length() == 0) {
            return;
        }
        String tag = CbioLog.createTag(className, localMethodName, true);
        String msg = localArg;
        if (msg == null) {
            msg = "method call";
        }
        out(false, logLevel, tag, msg);
    }

    /**
     * Print the stack trace of an exception
     *
     * @param e exception
     */
    public static void out(final Throwable e) {
        if (level > CbioLogLevel.ERROR) {
            return;
        }
        e.printStackTrace();
    }

    /**
     * add the information header to a message
     *
     * @param message log message
     * @return add header message
     */
    public static String addInfoHeader(final String message) {
        String msg = message;
        if (!msg.startsWith(INFO_HEADER)) {
            msg = INFO_HEADER + msg;
        }
        return msg;
    }

    /**
     * byte to hex string
     *
     * @param aByte byte data
     * @return hex string
     */
    public static String byteToHexStr(final byte aByte) {
        final String hexReduction = "0123456789ABCDEF";

        int bByte = aByte & 0xff;
        int n = bByte / hexReduction.length();
        int m = bByte % hexReduction.length();

        if (n < 0 || n >= hexReduction.length()) {
            outStaticInfo(2, CbioLog.class.getName(), "byteToHexStr()", "toHexString error :" + n);
            return "";
        }
        String str = "";
        str += hexReduction.charAt(n);
        str += hexReduction.charAt(m);
        return str;
    }

    /**
     * dump to byte to hex string
     *
     * @param byteArray byte array data
     * @param delimita delimiter string
     * @param isRetGyo line header flag
     * @param cutLim If it is true, bytes after the first 256 are omitted
     * @return dump byte to hex string
     */
    public static String dumpBytesToHexString(
            final byte[] byteArray,
            final String delimita,
            final boolean isRetGyo,
            final boolean cutLim) {

        if (byteArray == null || byteArray.length == 0) {
            return "CisLog.dumpBytesToHexString() - array is null or size zero.";
        }

        String delim = delimita;
        if (delimita == null) {
            delim = ", ";
        }

        StringBuffer strBuf = new StringBuffer();
        int gyo = 0;
        for (int i = 0; i < byteArray.length; i++) {
            if (cutLim && i >= VALUE_256) {
                break;
            }
            // 16 bytes per line
            if (isRetGyo) {
                if (i % 16 == 0) {
                    strBuf.append("|");
                    strBuf.append(byteToHexStr((byte) gyo) + " | ");
                    gyo = gyo + 16;
                }
            }
            strBuf.append(byteToHexStr(byteArray[i]));
            if (i < byteArray.length - 1) {
                strBuf.append(delim);
            }

            if (i % 16 == 16 - 1) {
                if (i < byteArray.length - 1) {
                    if (isRetGyo) {
                        strBuf.append("|");
                    }
                    if (cutLim) {
                        if (i < VALUE_255) {
                            strBuf.append("\n");
                        }
                    } else {
                        strBuf.append("\n");
                    }
                }
            }
        }

        return strBuf.toString();
    }

    /**
     * set log level
     *
     * @param logLevel The log level
     */
    public static void setLevel(final int logLevel) {
        level = logLevel;
    }

    /**
     * Get log level
     *
     * @return The log level
     */
    public static int getLevel() {
        return level;
    }
}
