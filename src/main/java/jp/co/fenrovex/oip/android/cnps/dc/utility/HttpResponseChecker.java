package jp.co.fenrovex.oip.android.cnps.dc.utility;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * HttpResponseChecker.<br>
 * <br>
 */
public class HttpResponseChecker {
    /**
     * Check downloadExecuter response code.<br>
     * @param responseCode Response data.
     * @return Download result.
     */
    public static int getDownloadResponseCode(final int responseCode) {
        int result = 400;

        // Only 400, 403 and 500 map to the failure value 400. Every other code, including 404 or
        // 503, maps to 201.
        switch (responseCode) {
        // Bad request, forbidden or internal server error.
        case 400:
        case 403:
        case 500:
            result = 400;
            break;
        default:
            result = 201;
            break;
        }

        return result;
    }

    /**
     * Check upload executer response code.<br>
     * @param responseCode Response data.
     * @return Upload result.
     */
    public static int getUploadResponseCode(final int responseCode) {
        // must show server error.
        int result = 201;

        // The same three codes map to 300 here instead of 400, and any other code gives 201.
        switch (responseCode) {
        // Bad request, forbidden or internal server error.
        case 400:
        case 403:
        case 500:
            result = 300;
            break;
        default:
            result = 201;
            break;
        }

        return result;
    }

    /**
     * for Retry.<br>
     * @param exception io exception data.
     * @return true/false.
     */
    public static boolean isRequestRetry(final IOException exception) {
        boolean retry = false;

        // Timeouts (SocketTimeoutException is an InterruptedIOException), unknown hosts and TLS
        // handshake or peer failures are not retried, and every other IOException is. A null
        // argument fails each instanceof test and so yields true.
        if (exception instanceof InterruptedIOException) {
            retry = false;
        } else if (exception instanceof UnknownHostException) {
            retry = false;
        } else if (exception instanceof SSLHandshakeException) {
            retry = false;
        } else if (exception instanceof SSLPeerUnverifiedException) {
            retry = false;
        } else {
            retry = true;
        }

        return retry;
    }
}
