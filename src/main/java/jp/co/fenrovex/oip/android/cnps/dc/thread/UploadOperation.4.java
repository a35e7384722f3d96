package jp.co.fenrovex.oip.android.cnps.dc.thread;

import common.app.base.util.EventLogger;

import net.jalvovia.client2.Cancelable;
import net.jalvovia.client2.HttpUrlConnection;
import net.jalvovia.client2.UploadProgressListener;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

/**
 * Polls the convert-job URL in up to three retry phases and reports one HttpPostEvent to
 * mListener, unless the operation was canceled.
 */
public class UploadOperation extends CbioOperation implements HttpPostListener, UploadProgressListener, Cancelable {
    /**
     * Set when a cancel is seen. It suppresses the final postNotify.
     */
    public boolean mBreakFlag;
    public String mConvertjobURL;
    public String mIndexFileURL;
    public HttpPostListener mListener = null;
    public HashMap<String, Object> mParameter;
    public long mStart;
    public int mTotalPages;
    public int previousURLListCount;

    /**
     * Results go back to the caller through otherParameter under retValue, commentCode and
     * statusCode. On cancel this returns before writing them, so the caller still reads the values
     * from the previous attempt.
     */
    private void requestIndexFileURL(HashMap<String, String> blowfishParameter, HashMap<String, Integer> otherParameter) {
        int commentCode = otherParameter.get("commentCode").intValue();
        String methodName = blowfishParameter.get("methodName");
        if (isCanceled()) {
            this.mBreakFlag = true;
            return;
        }
        // A retValue of 201 makes the caller request again.
        int retValue = 0;
        int totalStatusCode = 0;
        HttpUrlConnection connection = null;
        try {
            // resultGet replaces a null token with an empty string before calling this.
            String fullURL = this.mConvertjobURL + "?access_token=" + URLEncoder.encode(blowfishParameter.get("token"), Charset.defaultCharset().name());
            URL url = new URL(fullURL);
            connection = getAPOHttpLibrary("GET", "", "", otherParameter.get("connectionTimeout").intValue(), otherParameter.get("readTimeout").intValue(), blowfishParameter.get("proxyName"), otherParameter.get("proxyPort").intValue(), blowfishParameter.get("proxyUser"), blowfishParameter.get("proxyPassword"), blowfishParameter.get("userAgent"), true, false, null, 0L, null, null);
            HashMap<String, Integer> result = getResult(connection.execute(url), otherParameter.get("wait").intValue(), otherParameter.get("retryMaxInterval").intValue());
            // statusCode stays 0 when the response carries none or the request throws.
            totalStatusCode = result.containsKey("statusCode") ? result.get("statusCode").intValue() : 0;
            if (result.containsKey("commentCode")) {
                commentCode = result.get("commentCode").intValue();
            }
            if (result.containsKey("resultType")) {
                retValue = result.get("resultType").intValue();
            }
            // status is read after resultType, so when both are present, status decides retValue.
            if (result.containsKey("status")) {
                retValue = checkUploadStatus(result.get("status").intValue());
            }
            if (result.containsKey("documentCount")) {
                this.mTotalPages = result.get("documentCount").intValue();
            }
            CbioLog.outStaticInfo(11, getClass().getName(), methodName, "http result code:" + totalStatusCode);
        } catch (UnknownHostException e) {
            CbioLog.outObjectError(getClass().getName(), methodName, "UnknownHostException:" + e.getMessage());
            commentCode = 90;
            retValue = 200;
        } catch (SocketTimeoutException e2) {
            CbioLog.outObjectError(getClass().getName(), methodName, "SocketTimeoutException:" + e2.getMessage());
            commentCode = 92;
            retValue = 201;
        } catch (IOException e3) {
            CbioLog.outObjectError(getClass().getName(), methodName, "IOException:" + e3.getMessage());
            commentCode = 93;
            // Other I/O errors are retried only when HttpResponseChecker.isRequestRetry accepts
            // the exception.
            retValue = HttpResponseChecker.isRequestRetry(e3) ? 201 : 200;
        } catch (OutOfMemoryError e4) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("OutOfMemoryError-3:");
            stringBuilder.append(e4.getMessage());
            CbioLog.outObjectError(getClass().getName(), methodName, stringBuilder.toString());
            commentCode = 96;
            retValue = 907;
        } catch (Throwable th) {
            CbioLog.outObjectError(getClass().getName(), methodName, "Throwable:" + th.getMessage());
            commentCode = 94;
            retValue = 200;
        } finally {
            // Disconnects on every path, including errors, so each attempt releases its own
            // connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // These are written after every completed attempt, even when it threw.
        otherParameter.put("retValue", retValue);
        otherParameter.put("commentCode", commentCode);
        otherParameter.put("statusCode", totalStatusCode);
    }

    private void resultGet(String token) {
        if (isCanceled()) {
            return;
        }
        CbioLog.outObjectMethod(3, this, "resultGet");
        HashMap<String, String> blowfishParameter = new HashMap<>();
        HashMap<String, Integer> otherParameter = new HashMap<>();
        int connectionTimeout = 0;
        int readTimeout;
        int retryCount;
        int retryMinInterval;
        int retryMaxInterval;
        String userAgent;
        String proxyName;
        int proxyPort;
        String proxyUser;
        String proxyPassword;
        // Every Integer entry read here must be present, or unboxing throws before any request is
        // made.
        synchronized (this.mParameter) {
            readTimeout = ((Integer) this.mParameter.get("ReadTimeout")).intValue();
            retryCount = ((Integer) this.mParameter.get("RetryCount")).intValue();
            retryMinInterval = ((Integer) this.mParameter.get("RetryMinInterval")).intValue();
            retryMaxInterval = ((Integer) this.mParameter.get("RetryMaxInterval")).intValue();
            // The token argument is always replaced by the stored AuthorizationToken.
            token = (String) this.mParameter.get("AuthorizationToken");
            userAgent = (String) this.mParameter.get("UserAgent");
            proxyName = (String) this.mParameter.get("ProxyName");
            proxyPort = ((Integer) this.mParameter.get("ProxyPort")).intValue();
            proxyUser = (String) this.mParameter.get("ProxyUser");
            proxyPassword = (String) this.mParameter.get("ProxyPassword");
        }
        // The connection timeout is fixed at 0 here and is not read from mParameter.
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGet", "ConnectionTimeout:0");
        String tag;
        tag = EventLogger.buildTag("ReadTimeout:", readTimeout, 2, UploadOperation.class.getName(), "resultGet", UploadOperation.class);
        tag = EventLogger.buildTag("RetryCount:", retryCount, 2, tag, "resultGet", UploadOperation.class);
        tag = EventLogger.buildTag("RetryMinInterval:", retryMinInterval, 2, tag, "resultGet", UploadOperation.class);
        tag = EventLogger.buildTag("RetryMaxInterval:", retryMaxInterval, 2, tag, "resultGet", UploadOperation.class);
        CbioLog.outStaticInfo(2, tag, "resultGet", "UserAgent:" + userAgent);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGet", "ProxyName:" + proxyName);
        tag = EventLogger.buildTag("ProxyPort:", proxyPort, 2, UploadOperation.class.getName(), "resultGet", UploadOperation.class);
        CbioLog.outStaticInfo(2, tag, "resultGet", "ProxyUser:" + proxyUser);
        if (token == null) {
            token = "";
        }
        if (proxyName == null) {
            proxyName = "";
        }
        if (proxyUser == null) {
            proxyUser = "";
        }
        if (proxyPassword == null) {
            proxyPassword = "";
        }
        if (isCanceled()) {
            this.mBreakFlag = true;
            return;
        }
        // A negative retry count means unlimited retries.
        if (retryCount < 0) {
            retryCount = Integer.MAX_VALUE;
        }
        int commentCode = 0;
        int retValue = 0;
        try {
            blowfishParameter.put("methodName", "resultGet");
            otherParameter.put("commentCode", Integer.valueOf(0));
            otherParameter.put("retValue", Integer.valueOf(0));
            otherParameter.put("connectionTimeout", Integer.valueOf(connectionTimeout));
            otherParameter.put("readTimeout", Integer.valueOf(readTimeout));
            otherParameter.put("retryCount", Integer.valueOf(retryCount));
            otherParameter.put("retryMinInterval", Integer.valueOf(retryMinInterval));
            otherParameter.put("retryMaxInterval", Integer.valueOf(retryMaxInterval));
            otherParameter.put("connectionTimeout", Integer.valueOf(connectionTimeout));
            otherParameter.put("readTimeout", Integer.valueOf(readTimeout));
            blowfishParameter.put("token", token);
            blowfishParameter.put("userAgent", userAgent);
            blowfishParameter.put("proxyName", proxyName);
            blowfishParameter.put("proxyUser", proxyUser);
            blowfishParameter.put("proxyPassword", proxyPassword);
            otherParameter.put("proxyPort", Integer.valueOf(proxyPort));
            // First phase: request with the minimum interval.
            int retryIndex = 0;
            // With unlimited retries, retryIndex is reset after each 201. This phase then ends
            // only on a non-201 result, and the later phases do not run. With retryCount 0, no
            // request is made here and control goes straight to the second phase.
            while (retryIndex < retryCount) {
                otherParameter.put("wait", Integer.valueOf(retryMinInterval));
                requestIndexFileURL(blowfishParameter, otherParameter);
                if (otherParameter.get("retValue").intValue() != 201) {
                    break;
                }
                retryIndex++;
                if (retryCount == Integer.MAX_VALUE) {
                    retryIndex = 0;
                }
            }
            // Second phase: double the interval up to the maximum interval.
            if (retryIndex >= retryCount) {
                CbioLog.outStaticInfo(2, getClass().getName(), "resultGet", "Second Phase requesting.");
                // For example, min 1000 and max 5000 give waits of 2000, 4000 and 5000. Once the
                // wait reaches max, one more request is made and the loop ends because min now
                // equals max. The result of that extra request is what the third phase checks. If
                // min is not below max, this phase makes no request.
                while (retryMinInterval < retryMaxInterval) {
                    int wait = retryMinInterval * 2;
                    if (wait > retryMaxInterval) {
                        wait = retryMaxInterval;
                    }
                    otherParameter.put("wait", Integer.valueOf(wait));
                    requestIndexFileURL(blowfishParameter, otherParameter);
                    if (otherParameter.get("retValue").intValue() != 201) {
                        break;
                    }
                    retryMinInterval = wait;
                    if (wait == retryMaxInterval) {
                        requestIndexFileURL(blowfishParameter, otherParameter);
                    }
                }
            }
            // Third phase: request with the maximum interval, the last time without waiting.
            if (otherParameter.get("retValue").intValue() == 201) {
                CbioLog.outStaticInfo(2, getClass().getName(), "resultGet", "Third Phase requesting.");
                // For example, retryCount 3 gives waits of max, max, then 0.
                for (int i3 = 0; i3 < retryCount; i3++) {
                    if (i3 >= retryCount - 1) {
                        retryMaxInterval = 0;
                    }
                    otherParameter.put("wait", Integer.valueOf(retryMaxInterval));
                    requestIndexFileURL(blowfishParameter, otherParameter);
                    if (otherParameter.get("retValue").intValue() != 201) {
                        break;
                    }
                }
            }
            commentCode = ((Integer) otherParameter.get("commentCode")).intValue();
            retValue = ((Integer) otherParameter.get("retValue")).intValue();
        } finally {
            // No event is sent when there is no listener or the operation was canceled.
            if (!(this.mListener == null || this.mBreakFlag)) {
                // A result still 201 after all phases is turned into a final code from the last
                // HTTP status code.
                if (retValue == 201) {
                    retValue = HttpResponseChecker.getUploadResponseCode(((Integer) otherParameter.get("statusCode")).intValue());
                }
                HttpPostEvent httpPostEvent = new HttpPostEvent(1, CbioResultType.getResultCode(2, 3, commentCode, retValue), this.mTotalPages, 0L, 0L, this.mIndexFileURL);
                // The logged time is measured from mStart.
                long currentTimeMillis = System.currentTimeMillis();
                StringBuilder builder = EventLogger.newBuilder("Post \u51e6\u7406\u6642\u9593:");
                builder.append(currentTimeMillis - this.mStart);
                builder.append("ms");
                CbioLog.outObjectInfo(10, this, "postNotify", builder.toString());
                this.mListener.postNotify(httpPostEvent);
                // Only on success, and only after the listener has been notified, is the URL list
                // count reset and resultGetIndex called with mIndexFileURL.
                if (retValue == 0) {
                    this.previousURLListCount = 0;
                    resultGetIndex(this.mIndexFileURL);
                }
            }
        }
    }
}
