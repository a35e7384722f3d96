package jp.co.fenrovex.ij.libeishelper.tools;

/**
 * log wrapper class
 * The output itself is not performed; only the caller lookup runs.
 */
public class EISLog {
    /**
     * Output switching setting
     */
    public static final Boolean SHOWLOG = false;

    /** Locations where the log output command is executed
     * @param message
     */
    public static String StackData(final String message){
        String methodName;
        int lineNumber;
        // Frame 0 is this method, 1 the v/i/d/w/e wrapper, 2 that wrapper's caller; any other call
        // depth reports the wrong frame.
        final StackTraceElement[] ste = new Throwable().getStackTrace();
        methodName = ste[2].getMethodName();
        lineNumber = ste[2].getLineNumber();
        StringBuilder str = new StringBuilder();
        str.append(methodName);
        str.append("(");
        str.append(lineNumber);
        str.append(")");
        // A null or empty message yields only "method(line)".
        if (message == null || message.equals("")) {
            return str.toString();
        }
        return message + " ===> " + str.toString();
    }
    /** Get TAG for Log
     * @return String caller file name
     */
    public static String getTag() {
        String fileName;
        // The same depth rule applies: frame 2 is the caller of the log method, so getTag must be
        // called straight from one.
        final StackTraceElement[] ste = new Throwable().getStackTrace();
        fileName = ste[2].getFileName();
        return fileName;
    }

    /** Verbose mode
     * @param message String
     */
    public static void v(final String message) {
        // With SHOWLOG false every wrapper except e returns here; no output is ever written, only
        // the stack is walked.
        if(!SHOWLOG) return;
        if (StackData(message) != null) {
            getTag();
        }
    }

    /** Info mode
     * @param message String
     */
    public static void i(final String message) {
        if(!SHOWLOG) return;
        if (StackData(message) != null) {
            getTag();
        }
    }

    /** Debug mode
     * @param message String
     */
    public static void d(final String message) {
        if(!SHOWLOG) return;
        if (StackData(message) != null) {
            getTag();
        }
    }

    /** Warn mode
     * @param message String
     */
    public static void w(final String message) {
        if(!SHOWLOG) return;
        if (StackData(message) != null) {
            getTag();
        }
    }

    /** Error mode
     * @param message String
     */
    public static void e(final String message) {
        // e has no SHOWLOG check, so it always walks the stack.
        if (StackData(message) != null) {
            getTag();
        }
    }

    /** Debug mode(only when message is not null)
     * @param message String
     */
    public static void ds(final String message) {
        if(!SHOWLOG) return;
        if(message != null) {
            getTag();
        }
    }

}
