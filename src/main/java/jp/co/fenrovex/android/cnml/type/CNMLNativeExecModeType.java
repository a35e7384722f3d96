package jp.co.fenrovex.android.cnml.type;

/**
 * Class for defining the execution mode in native.
 */
public final class CNMLNativeExecModeType {

    /** Execution mode [INTERVAL]. */
    public static final int INTERVAL = 0;
    /** Execution mode [FIND]. */
    public static final int FIND = 1;
    /** Execution mode [PREVIEW]. */
    public static final int PREVIEW = 2;
    /** Execution mode [PRINT]. */
    public static final int PRINT = 3;

}
