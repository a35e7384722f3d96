package jp.co.fenrovex.oip.android.opal.mobileatp.util;

/**
 * An HTTP-status interpreter.
 */
public class GatewayStatus {
    /* Helpers */

    /**
     * Checks an error code for a gateway error.
     * @param statusCode
     *          an error code
     * @return whether the error code is 502 (Bad Gateway) or 504 (Gateway Timeout)
     */
    public static boolean isGatewayError(int statusCode) {
        return statusCode == 0x1f6 || statusCode == 0x1f8;
    }
}
