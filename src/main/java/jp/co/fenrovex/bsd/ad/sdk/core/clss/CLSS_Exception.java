package jp.co.fenrovex.bsd.ad.sdk.core.clss;

public class CLSS_Exception extends Exception {
    /**
     * Defaults to CLSS_ERROR_OTHER; only the (msg, err) constructor sets another code.
     */
    public int	rtn = -3;
    public static final int CLSS_OK 			= 0;		// No error.
    public static final int CLSS_ERROR_OTHER	= -3;		// Other error.
    public static final int CLSS_NOTHING		= -7;		// Nothing in buffer to be get.
    public static final int CLSS_ERROR_CANTFIX	= -17;		// Can't fix status error occurred.

    public static final int CLSS_ERROR_NOTSUPPORT = -1000;		// Not supported.

    /**
     * Passes an empty message rather than null, so getMessage() returns "".
     */
    public CLSS_Exception() {
        super("");
    }

    public CLSS_Exception(String msg) {
        super(msg);
    }

    public CLSS_Exception(String msg, int err) {
        super(msg);
        rtn = err;
    }
}
