package jp.co.fenrovex.oip.android.opal.mobileatp.util;

import java.net.HttpURLConnection;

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
        return statusCode == HttpURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
    }
}
