package jp.co.fenrovex.oip.android.cnps.dc;

/**
 * The result type class for DeleteThread
 */
public class DeleteResultType {

    /** No error */
    public static final int NO_ERROR = 0;

    /** No deletion target */
    public static final int DELETE_NO_TARGET_ERROR = 1001;

    /** Deletion failed */
    public static final int DELETE_FAILED_ERROR = 1002;
}
