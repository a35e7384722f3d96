package jp.co.fenrovex.oip.android.cnps.dc.thread;

import net.jalvovia.client2.HttpUrlConnection;
import net.jalvovia.client2.HttpResponse;
import net.jalvovia.client2.Cancelable;
import net.jalvovia.client2.UploadProgressListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;
import org.json.JSONObject;

/**
 * upload(POST)thread
 *
 */
public class UploadOperation extends CbioOperation
        implements HttpPostListener, UploadProgressListener, Cancelable {
    /**
     * Class Code.
     */
    public static final int CLASS_CODE = 0x02;
    /**
     * Listener variable.
     */
    public HttpPostListener mListener = null;

    /**
     * Parameter.
     */
    public HashMap<String, Object> mParameter;
    /**
     * document id
     */
    public String mDocumentId = "";
    /**
     * document url
     */
    public String mDocumentURL = "";
    /**
     * Convert job id
     */
    public String mConvertJobId = "";
    /**
     * Convert job url
     */
    public String mConvertjobURL = "";
    /**
     * Put ticket url
     */
    public String mPutTicketURL = "";
    /**
     * Close switch
     */
    public boolean mBreakFlag = false;
    /**
     * Previous urlList Count
     */
    public int previousURLListCount = 0;
    /**
     * Use SAF
     */
    public boolean useSAFFlag = false;
    /**
     * Start time
     */
    public long mStart = 0;
    /**
     * put document url
     */
    public String mPutDocumentURL = "";
    /**
     * index file url
     */
    public String mIndexFileURL = "";
    /**
     * total pages
     */
    public int mTotalPages = 0;

    /**
     * upload start
     * @param aParameter parameter
     */
    public UploadOperation(HashMap<String, Object> aParameter) {
        setParams(aParameter);
    }

    /**
     * check upload result.
     * @param statusCode put document status code
     * @return output status (201 means retry)
     */
    private int checkUploadStatus(int statusCode) {
        // Maps the "status" field of the document JSON onto result types. 10 and 20 give 201, 30
        // and 40 give 0, and 50 and 51 give 303. Every other value, negative or unknown, gives
        // 300. getDocumentCount only tests the result for 201.
        int result;
        switch (statusCode) {
            case 10:
            case 20: {
                result = 201;
                break;
            }
            case 30:
            case 40: {
                result = 0;
                break;
            }
            case 50:
            case 51: {
                result = 303;
                break;
            }
            default: {
                result = 300;
                break;
            }
        }
        return result;
    }

    /**
     * Create JSONObject from HttpResponse.
     * @param response response
     * @param className class name
     * @param methodName Method name where call is made.
     * @return JSONObject
     */
    public static JSONObject createJSONObject(
            HttpResponse response, String className, String methodName) {
        // The body stream is read to the end and closed in the finally block, so each response can
        // be parsed only once.
        InputStream in = response.inputStream;
        BufferedReader bReader = null;
        JSONObject jsonObject = null;
        try {
            InputStreamReader iReader;
            String charset;
            String contentType = response.contentType;
            // The charset is whatever follows the first "=" after the first ";". For
            // "application/json; charset=utf-8" this gives "utf-8", then "UTF-8". The test is
            // case-sensitive, so a header without the lowercase word "charset" falls back to
            // UTF-8.
            if (contentType.contains("charset")) {
                contentType =
                        contentType.substring(contentType.indexOf(";"), contentType.length());
                charset =
                        contentType.substring(contentType.indexOf("=") + 1, contentType.length());
            } else {
                charset = "UTF-8";
            }
            // Locale.ROOT keeps the upper-casing independent of the device locale; under a Turkish
            // locale "utf-8" would otherwise not become "UTF-8".
            charset = charset.toUpperCase(Locale.ROOT);
            iReader = new InputStreamReader(in, charset);
            bReader = new BufferedReader(iReader);
            String str;
            StringBuilder response2 = new StringBuilder();
            // readLine drops line terminators and every line is re-joined with "\n". CRLF bodies
            // therefore reach the parser with LF only and a trailing newline, which JSON parsing
            // ignores.
            while ((str = bReader.readLine()) != null) {
                response2.append(str);
                response2.append("\n");
            }
            str = response2.toString();
            // The full body is logged before parsing, so a body that fails to parse still appears
            // in the log.
            CbioLog.outStaticInfo(2, className, methodName,
                    str);

            // Any failure here leaves the method unchecked through sneakyThrow: an unknown charset
            // name, a read error or malformed JSON. Callers that must carry on wrap this call in
            // catch (Throwable).
            jsonObject = new JSONObject(str);
        } catch (Throwable th) {
            // rethrow without declaring the checked exception
            throw sneakyThrow(th);
        } finally {
            // Both the raw stream and the reader are closed, and close errors are dropped. They
            // never replace the result or the exception already being thrown.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                }
            }
        }

        // Never null: either the body parsed or the method threw.
        return jsonObject;
    }

    /**
     * Wait before a retry.
     * @param response http response
     * @param retryAfter		retry after value
     * @param maxSeconds	max seconds
     * @param responseCode	response code when error
     */
    private void delayRetryAttempt(HttpResponse response, int retryAfter, int maxSeconds, int responseCode) {
        int retryAttemptInverval;
        int delayCount;
        int delay;
        // A negative retryAfter means the server's Retry-After header is used, read as whole
        // seconds, or 30 when it is absent. A non-negative retryAfter overrides the header, and 0
        // skips the wait entirely. A Retry-After given as a date makes parseInt throw out of this
        // method.
        if (retryAfter < 0) {
            String retryHeader = response.getHeader("Retry-After");
            if (null != retryHeader) {
                retryAttemptInverval = Integer.parseInt(retryHeader);
            } else {
                retryAttemptInverval = 30;
            }
        } else {
            retryAttemptInverval = retryAfter;
        }
        // The wait is the smaller of the interval and maxSeconds. Retry-After 45 with maxSeconds
        // 20 waits 20 seconds, and Retry-After 10 waits 10.
        if (maxSeconds <= retryAttemptInverval) {
            delay = maxSeconds;
        } else {
            delay = retryAttemptInverval;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("POST HTTP")
                .append(responseCode)
                .append("_WAIT:")
                .append(delay).append("s");
        // The log tag is always "getResult", also when the wait comes from getIndexResult.
        CbioLog.outObjectInfo(10, this, "getResult",
                sb.toString());
        // Sleeping in one-second steps lets a cancel end the wait within about a second.
        // mBreakFlag records that the wait was cut short rather than run out.
        for (delayCount = 0; delayCount < delay; delayCount++) {
            try {
                Thread.sleep(1000);
                if (isCanceled()) {
                    this.mBreakFlag = true;
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt does not leave the loop; it only marks the operation canceled. The
                // catch clears the thread's interrupt status and it is not set again.
                super.setCanceledTrue();
            }
        }
    }

    /**
     * Generate HttpUrlConnection.
     * @param method			メソッド
     * @param authorization		authorization
     * @param contentType		contentType
     * @param connectionTimeout	connectionTimeout
     * @param socketTimeout		socketTimeout
     * @param proxyAddress		proxyAddress
     * @param proxyPort			proxyPort
     * @param proxyUser			proxyUser
     * @param proxyPw			proxyPw
     * @return get HttpLibrary
     * @param userAgent
     * @param isAuthErrorRetry
     * @param isServiceErrorRetry
     * @param istream
     * @param contentLength
     * @param uploadProgressListener
     * @param cancelable
     */
    public static HttpUrlConnection getAPOHttpLibrary(String method, String authorization, String contentType,
                                                      int connectionTimeout, int socketTimeout, String proxyAddress,
                                                      int proxyPort, String proxyUser, String proxyPw, String userAgent,
                                                      boolean isAuthErrorRetry, boolean isServiceErrorRetry,
                                                      InputStream istream, long contentLength,
                                                      UploadProgressListener uploadProgressListener, Cancelable cancelable) {
        // Only configures the connection; no URL is set and no request is made here.
        final HttpUrlConnection connection = new HttpUrlConnection();

        // authorization is the bare token, and "Bearer " is prefixed here. An empty string sends
        // no Authorization header, and null is not accepted.
        if (!authorization.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Bearer ").append(authorization);
            connection.addHeader("Authorization", sb.toString());
        }

        // contentType carries only the multipart boundary, not a media type. "abc123" becomes
        // multipart/form-data; boundary="abc123". An empty string sends no Content-Type header,
        // and null is not accepted.
        if (!contentType.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("multipart/form-data; boundary=\"").append(contentType).append("\"");
            connection.addHeader("Content-Type", sb.toString());
        }

        connection.addHeader("Cache-Control", "no-cache, no-store");

        // Unlike authorization and contentType, userAgent may be null, in which case the header is
        // left out.
        if (userAgent != null) {
            connection.addHeader("User-Agent", userAgent);
        }

        // Content-Length is sent only for a positive length; 0 or a negative value leaves the
        // header out.
        if (contentLength > 0) {
            connection.addHeader("Content-Length", Long.toString(contentLength));
        }

        connection.method = method;
        connection.proxyAddress = proxyAddress;
        connection.proxyPort = proxyPort;
        connection.proxyUser = proxyUser;
        connection.proxyPassword = proxyPw;
        connection.connectionTimeout = connectionTimeout;
        connection.socketTimeout = socketTimeout;
        // A null istream leaves connection.inputStream as HttpUrlConnection initialises it.
        if (istream != null) {
            connection.inputStream = istream;
        }
        // The progress listener and cancel hook are assigned even when null.
        connection.uploadProgressListener = uploadProgressListener;
        connection.cancelable = cancelable;
        return connection;
    }

    /**
     * get document counts
     * @param response			response
     * @param resultParam       parameter of results
     * @param maxWaitSeconds    seconds to wait before a retry
     * @return document count
     */
    private int getDocumentCount(HttpResponse response, HashMap<String, Integer> resultParam,
                                 int maxWaitSeconds) {
        // Reads status, totalPages and the index file url from a 2xx document response. Once the
        // body parses, "status" is put into resultParam. "resultType" is put only for a retry
        // (201) or a data error (202).
        int documentCount = 0;
        JSONObject jsonObject;
        int status;

        try {
            jsonObject = createJSONObject(response, this.getClass().getName(), "IndexURL");
            status = jsonObject.getInt("status");
            // status is stored before totalPages and indexFile are read. It is present in
            // resultParam even when those fields are missing and the outer catch reports 202.
            resultParam.put("status", status);
            documentCount = jsonObject.getInt("totalPages");
            JSONObject indexFile = jsonObject.getJSONObject("indexFile");
            try {
                // mIndexFileURL is assigned before the retry test, so it keeps this response's URL
                // even when the response leads to a retry.
                this.mIndexFileURL = indexFile.getString("url");
                // No pages yet, or a server status that checkUploadStatus maps to 201, is handled
                // like a missing url: wait, then report 201. documentCount is still returned as
                // read, so it can be positive while resultType is 201.
                if (documentCount <= 0 || checkUploadStatus(status) == 201) {
                    throw new Throwable("need to retry");
                }
            } catch (Throwable e) {
                // wait, then let the caller retry
                for (int i = 0; i < maxWaitSeconds; i++) {
                    // This wait always runs for the full maxWaitSeconds, ignoring retryAfter and
                    // any Retry-After header. A cancel stops it within about a second and sets
                    // mBreakFlag.
                    try {
                        Thread.sleep(1000);
                        if (isCanceled()) {
                            this.mBreakFlag = true;
                            break;
                        }
                    } catch (InterruptedException e1) {
                        super.setCanceledTrue();
                    }
                }
                resultParam.put("resultType", 201);
            }
        } catch (Throwable e) {
            // Reached when the body does not parse, or when status, totalPages or indexFile is
            // missing or of the wrong type. The count is reset to 0, and the log text names
            // convertDataUrls whichever field failed.
            CbioLog.outObjectError(UploadOperation.class.getName(), "getDocumentCount", "data error (convertDataUrls)");
            resultParam.put("resultType", 202);
            documentCount = 0;
        }
        return documentCount;
    }

    /**
     * get result of GET indexfile url.
     * @param response			response
     * @param maxWaitSeconds    max seconds to wait before a retry
     * @param retryAfter        retry after value
     * @param urls              urllist
     * @return result parameters
     */
    private HashMap<String, Integer> getIndexResult(HttpResponse response, int maxWaitSeconds,
                                                    int retryAfter, ArrayList<String> urls) {
        // Uses the same code-to-result mapping as getResult, with two differences. A 404 gives 201
        // here with no wait, where getResult gives 300. The 2xx path fills urls through getURLList
        // instead of counting documents.
        HashMap<String, Integer> resultParam = new HashMap<String, Integer>();
        int responseCode = response.statusCode;
        int commentCode;
        int resultType = 0;
        switch (responseCode) {
            // The listed 2xx codes share one path and differ only in commentCode. Unlisted 2xx
            // codes fall to default and give 202.
            case HttpsURLConnection.HTTP_OK: {
                commentCode = 34;
                resultType = 0;
                getURLList(response, resultParam, urls);
                break;
            }
            case HttpsURLConnection.HTTP_CREATED: {
                commentCode = 35;
                resultType = 0;
                getURLList(response, resultParam, urls);
                break;
            }
            case HttpsURLConnection.HTTP_ACCEPTED: {
                commentCode = 36;
                resultType = 0;
                getURLList(response, resultParam, urls);
                break;
            }
            case HttpsURLConnection.HTTP_NOT_AUTHORITATIVE: {
                commentCode = 37;
                resultType = 0;
                getURLList(response, resultParam, urls);
                break;
            }
            case HttpsURLConnection.HTTP_NO_CONTENT: {
                commentCode = 38;
                resultType = 0;
                getURLList(response, resultParam, urls);
                break;
            }
            case HttpsURLConnection.HTTP_RESET: {
                commentCode = 39;
                resultType = 0;
                getURLList(response, resultParam, urls);
                break;
            }
            case HttpsURLConnection.HTTP_PARTIAL: {
                commentCode = 40;
                resultType = 0;
                getURLList(response, resultParam, urls);
                break;
            }
            // Every code with resultType 201 waits in delayRetryAttempt before returning, so this
            // call can block for up to maxWaitSeconds.
            case HttpsURLConnection.HTTP_BAD_REQUEST: {
                commentCode = 51;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            // 407 and 401 return at once with no wait, giving 203 and 100.
            case HttpsURLConnection.HTTP_PROXY_AUTH: {
                commentCode = 58;
                resultType = 203;
                break;
            }
            case HttpsURLConnection.HTTP_CONFLICT: {
                commentCode = 60;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_GONE: {
                commentCode = 61;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            // 404 reports 201 here but returns without any wait first.
            case HttpsURLConnection.HTTP_NOT_FOUND: {
                commentCode = 55;
                resultType = 201;
                break;
            }

            case HttpsURLConnection.HTTP_UNAUTHORIZED: {
                commentCode = 52;
                resultType = 100;
                break;
            }
            case HttpsURLConnection.HTTP_INTERNAL_ERROR: {
                commentCode = 75;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_NOT_IMPLEMENTED: {
                commentCode = 76;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_BAD_GATEWAY: {
                commentCode = 77;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_UNAVAILABLE: {
                commentCode = 78;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT: {
                commentCode = 79;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_VERSION: {
                commentCode = 80;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_FORBIDDEN: {
                commentCode = 54;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_BAD_METHOD: {
                commentCode = 56;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_NOT_ACCEPTABLE: {
                commentCode = 57;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_CLIENT_TIMEOUT: {
                commentCode = 59;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_LENGTH_REQUIRED: {
                commentCode = 62;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_PRECON_FAILED: {
                commentCode = 63;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_ENTITY_TOO_LARGE: {
                commentCode = 64;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_REQ_TOO_LONG: {
                commentCode = 65;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_UNSUPPORTED_TYPE: {
                commentCode = 66;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 416: {
                commentCode = 67;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 422: {
                commentCode = 71;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 423: {
                commentCode = 72;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 424: {
                commentCode = 73;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 417: {
                commentCode = 68;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }

            case 419: {
                commentCode = 69;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 420: {
                commentCode = 70;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 507: {
                commentCode = 81;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            default: {
                // Any code not listed, including every 3xx redirect, gives 202 with the comment
                // code from CbioResultType.
                commentCode = CbioResultType.getHttpResultCommentCode(responseCode);
                resultType = 202;
                break;
            }
        }
        resultParam.put("statusCode", responseCode);
        resultParam.put("commentCode", commentCode);
        // A resultType already put into resultParam during the 2xx path is kept. The switch value
        // only fills the gap, so a failed or incomplete URL list is not reported as 0.
        if (!resultParam.containsKey("resultType")) {
            resultParam.put("resultType", resultType);
        }
        return resultParam;
    }

    /**
     * get result of get document url.
     * @param response			response
     * @param maxWaitSeconds    max seconds to wait before a retry
     * @param retryAfter        retry after value
     * @return result parameters
     */
    private HashMap<String, Integer> getResult(HttpResponse response, int maxWaitSeconds, int retryAfter) {
        // Maps the response of the document request to result parameters. statusCode, commentCode,
        // resultType and documentCount are always present, and documentCount is 0 outside the 2xx
        // codes.
        HashMap<String, Integer> resultParam = new HashMap<String, Integer>();
        int responseCode = response.statusCode;
        int commentCode;
        int documentCount = 0;
        int resultType = 0;

        switch (responseCode) {
            case HttpsURLConnection.HTTP_OK: {
                commentCode = 34;
                resultType = 0;
                documentCount = getDocumentCount(response, resultParam, maxWaitSeconds);
                break;
            }
            case HttpsURLConnection.HTTP_CREATED: {
                commentCode = 35;
                resultType = 0;
                documentCount = getDocumentCount(response, resultParam, maxWaitSeconds);
                break;
            }
            case HttpsURLConnection.HTTP_ACCEPTED: {
                commentCode = 36;
                resultType = 0;
                documentCount = getDocumentCount(response, resultParam, maxWaitSeconds);
                break;
            }
            case HttpsURLConnection.HTTP_NOT_AUTHORITATIVE: {
                commentCode = 37;
                resultType = 0;
                documentCount = getDocumentCount(response, resultParam, maxWaitSeconds);
                break;
            }
            case HttpsURLConnection.HTTP_NO_CONTENT: {
                commentCode = 38;
                resultType = 0;
                documentCount = getDocumentCount(response, resultParam, maxWaitSeconds);
                break;
            }
            case HttpsURLConnection.HTTP_RESET: {
                commentCode = 39;
                resultType = 0;
                documentCount = getDocumentCount(response, resultParam, maxWaitSeconds);
                break;
            }
            case HttpsURLConnection.HTTP_PARTIAL: {
                commentCode = 40;
                resultType = 0;
                documentCount = getDocumentCount(response, resultParam, maxWaitSeconds);
                break;
            }
            case HttpsURLConnection.HTTP_BAD_REQUEST: {
                commentCode = 51;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_PROXY_AUTH: {
                commentCode = 58;
                resultType = 203;
                break;
            }
            case HttpsURLConnection.HTTP_CONFLICT: {
                commentCode = 60;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_GONE: {
                commentCode = 61;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            // Here 404 ends with 300 and no wait, unlike getIndexResult.
            case HttpsURLConnection.HTTP_NOT_FOUND: {
                commentCode = 55;
                resultType = 300;
                break;
            }

            case HttpsURLConnection.HTTP_UNAUTHORIZED: {
                commentCode = 52;
                resultType = 100;
                break;
            }
            case HttpsURLConnection.HTTP_INTERNAL_ERROR: {
                commentCode = 75;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_NOT_IMPLEMENTED: {
                commentCode = 76;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_BAD_GATEWAY: {
                commentCode = 77;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_UNAVAILABLE: {
                commentCode = 78;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT: {
                commentCode = 79;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_VERSION: {
                commentCode = 80;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_FORBIDDEN: {
                commentCode = 54;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_BAD_METHOD: {
                commentCode = 56;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_NOT_ACCEPTABLE: {
                commentCode = 57;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_CLIENT_TIMEOUT: {
                commentCode = 59;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_LENGTH_REQUIRED: {
                commentCode = 62;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_PRECON_FAILED: {
                commentCode = 63;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_ENTITY_TOO_LARGE: {
                commentCode = 64;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_REQ_TOO_LONG: {
                commentCode = 65;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case HttpsURLConnection.HTTP_UNSUPPORTED_TYPE: {
                commentCode = 66;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 416: {
                commentCode = 67;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 422: {
                commentCode = 71;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 423: {
                commentCode = 72;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 424: {
                commentCode = 73;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 417: {
                commentCode = 68;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }

            case 419: {
                commentCode = 69;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 420: {
                commentCode = 70;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            case 507: {
                commentCode = 81;
                resultType = 201;
                delayRetryAttempt(response, retryAfter, maxWaitSeconds, responseCode);
                break;
            }
            default: {
                commentCode = CbioResultType.getHttpResultCommentCode(responseCode);
                resultType = 202;
                break;
            }
        }
        resultParam.put("statusCode", responseCode);
        resultParam.put("commentCode", commentCode);
        // The 201 or 202 that getDocumentCount may have put here overrides the 0 set for the 2xx
        // codes. A 2xx response can therefore still end as a retry or a data error.
        if (!resultParam.containsKey("resultType")) {
            resultParam.put("resultType", resultType);
        }
        resultParam.put("documentCount", documentCount);
        return resultParam;
    }
}
