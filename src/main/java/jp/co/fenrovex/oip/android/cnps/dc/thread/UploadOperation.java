/*
 * Runs one document upload-and-convert job on the operation's thread and reports each stage to an
 * HttpPostListener as HttpPostEvent objects. run either resumes index polling or starts the create
 * POST. Each successful step's getResult calls setTargetId, which starts the next step inside it:
 * document PUT, ticket PUT, notify PUT, job polling in resultGet, then index polling in
 * resultGetIndex. The steps share state through public fields that earlier replies fill, such as
 * the upload URLs, mIndexFileURL and mTotalPages, and read settings from mParameter under its
 * lock. Cancellation is polled before requests and during waits, and mBreakFlag keeps several
 * notifying paths quiet.
 */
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
import jp.co.fenrovex.oip.android.cnps.dc.UploadDocumentType;
import org.json.JSONArray;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import app.util.EventLogger;
import java.net.URLEncoder;
import java.nio.charset.Charset;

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
        // Keeps the caller's map by reference, and every later step reads its settings from it
        // under synchronized (mParameter), so a caller that changes the map while the job runs
        // must hold the same lock. The map needs the keys read in postRequest, resultGet and
        // resultGetIndex before run is called, because their Integer and Boolean values are
        // unboxed without null checks.
        setParams(aParameter);
    }

    /**
     * check upload result.
     * @param statusCode put document status code
     * @return output status (201 means retry)
     */
    private int checkUploadStatus(int statusCode) {
        // Maps the job's status field from the server's JSON to a result type. 10 or 20 give 201,
        // which the polling loops treat as a retry; 30 or 40 give 0, success; 50 or 51 give 303;
        // any other value gives 300. getDocumentCount uses it to decide whether to wait, and
        // requestIndexFileURL uses it to override the result derived from the HTTP status.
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
        // Reads the whole response body as text and parses it as one JSON object, closing the body
        // stream in every case. Any failure is rethrown unchanged through sneakyThrow, whether it
        // comes from an unknown charset name, an I/O error, a null content type or malformed JSON.
        // Callers must therefore catch Throwable rather than only JSONException, as
        // getDocumentCount, getURLList and setTargetId do.
        InputStream in = response.body;
        BufferedReader bReader = null;
        JSONObject jsonObject = null;
        try {
            InputStreamReader iReader;
            String charset;
            String contentType = response.contentType;
            // The charset is the value of the charset parameter, up to the next ";". For
            // "application/json; charset=utf-8" this gives "utf-8", then "UTF-8". The test is
            // case-sensitive, so a header without the lowercase word "charset" falls back to
            // UTF-8.
            if (contentType.contains("charset")) {
                // If no "=" follows "charset", indexOf gives -1, so substring(0) keeps the whole
                // header. The first ";" then cuts it back to the media type, which becomes the
                // charset name and makes the reader constructor throw.
                contentType =
                        contentType.substring(contentType.indexOf("=", contentType.indexOf("charset")) + 1);
                if (contentType.contains(";")) {
                    contentType = contentType.substring(0, contentType.indexOf(";"));
                }
                charset = contentType.trim();
            } else {
                charset = "UTF-8";
            }
            // Upper-casing uses Locale.ROOT so the name keeps plain ASCII letters whatever the
            // device's default locale; charset lookup itself ignores case.
            charset = charset.toUpperCase(Locale.ROOT);
            iReader = new InputStreamReader(in, charset);
            bReader = new BufferedReader(iReader);
            String str;
            StringBuilder response2 = new StringBuilder();
            // readLine drops the original line terminators, so CRLF and LF bodies both come out
            // with one "\n" per line, including after the last. The full text is logged through
            // CbioLog before parsing, so everything the server returns appears in that log.
            while ((str = bReader.readLine()) != null) {
                response2.append(str);
                response2.append("\n");
            }
            str = response2.toString();
            CbioLog.outStaticInfo(2, className, methodName,
                    str);

            jsonObject = new JSONObject(str);
        } catch (Throwable th) {
            // rethrow without declaring the checked exception
            throw sneakyThrow(th);
        } finally {
            // The stream is closed before the reader, and close failures are swallowed, so a close
            // error never replaces the parsed result or an exception already being thrown.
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
        // Blocks the thread for a retry wait and returns early when the operation is cancelled.
        // The wait is the smaller of the chosen interval and maxSeconds. For example, retryAfter
        // -1 with a Retry-After of 12 and maxSeconds 10 waits 10 seconds and logs "POST
        // HTTP503_WAIT:10s" for a 503. A zero or negative maxSeconds makes the delay zero or
        // negative, so the loop below runs no times.
        int retryAttemptInverval;
        int delayCount;
        int delay;
        // A negative retryAfter means the server's Retry-After header is used, read as whole
        // seconds, or 30 when it is absent or in another form, such as an HTTP date. A
        // non-negative retryAfter overrides the header, and 0 skips the wait entirely.
        if (retryAfter < 0) {
            retryAttemptInverval = retryAfterSeconds(response.getHeader("Retry-After"));
        } else {
            retryAttemptInverval = retryAfter;
        }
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
        CbioLog.outObjectInfo(10, this, "getResult",
                sb.toString());
        // Cancellation is checked only after each full second, so a cancel costs up to one more
        // second here. An InterruptedException marks the operation cancelled and the loop goes on;
        // the next completed sleep then sees isCanceled, sets mBreakFlag and stops. The log names
        // the method getResult whichever caller reached it.
        for (delayCount = 0; delayCount < delay; delayCount++) {
            try {
                Thread.sleep(1000);
                if (isCanceled()) {
                    this.mBreakFlag = true;
                    break;
                }
            } catch (InterruptedException e) {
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
        // Builds a connection that has not yet been executed; the caller later passes the URL to
        // execute and calls disconnect when done. authorization must not be null, since isEmpty is
        // called on it. An empty string sends no Authorization header; any other value becomes
        // "Bearer " followed by the token. A non-empty contentType is used only as the boundary of
        // a multipart Content-Type, and the JSON steps set Content-Type again after this returns.
        final HttpUrlConnection connection = new HttpUrlConnection();

        if (!authorization.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Bearer ").append(authorization);
            connection.setHeader("Authorization", sb.toString());
        }

        if (!contentType.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("multipart/form-data; boundary=\"").append(contentType).append("\"");
            connection.setHeader("Content-Type", sb.toString());
        }

        connection.setHeader("Cache-Control", "no-cache, no-store");

        if (userAgent != null) {
            connection.setHeader("User-Agent", userAgent);
        }

        // Content-Length is sent only for a positive length, so the GET requests, which pass 0L,
        // carry no such header.
        if (contentLength > 0) {
            connection.setHeader("Content-Length", Long.toString(contentLength));
        }

        connection.method = method;
        connection.proxyHost = proxyAddress;
        connection.proxyPort = proxyPort;
        connection.proxyUsername = proxyUser;
        connection.proxyPassword = proxyPw;
        connection.connectTimeout = connectionTimeout;
        connection.readTimeout = socketTimeout;
        // A null istream leaves connection.bodyStream as HttpUrlConnection initialises it.
        if (istream != null) {
            connection.bodyStream = istream;
        }
        // The upload listener and cancel hook are stored as given, null included. Only the
        // document PUT passes this object as listener, so only that request can report progress
        // through notifyUploadProgress.
        connection.uploadListener = uploadProgressListener;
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
        // Reads the job body of a 2xx reply. It stores status in resultParam, returns totalPages
        // and saves indexFile.url in mIndexFileURL; resultType is left unset when the job looks
        // complete, so getResult fills in 0. A non-positive page count, a status that
        // checkUploadStatus maps to 201, or a missing url waits maxWaitSeconds seconds,
        // cancellably, and sets resultType 201 for a retry. A body that is not JSON or lacks
        // status, totalPages or indexFile sets 202 and returns 0.
        int documentCount = 0;
        JSONObject jsonObject;
        int status;

        try {
            jsonObject = createJSONObject(response, this.getClass().getName(), "IndexURL");
            // status is put before the remaining fields are read, so a later parse failure still
            // leaves it in resultParam. There requestIndexFileURL maps it through
            // checkUploadStatus, and that value replaces the 202.
            status = jsonObject.getInt("status");
            resultParam.put("status", status);
            documentCount = jsonObject.getInt("totalPages");
            JSONObject indexFile = jsonObject.getJSONObject("indexFile");
            try {
                this.mIndexFileURL = indexFile.getString("url");
                // Example: status 30 with totalPages 5 and a url passes both tests and returns 5
                // with no wait. Status 20, or totalPages 0, throws here and takes the wait path. A
                // missing url throws one step earlier from getString and leaves mIndexFileURL at
                // its previous value.
                if (documentCount <= 0 || checkUploadStatus(status) == 201) {
                    throw new Throwable("need to retry");
                }
            } catch (Throwable e) {
                // wait, then let the caller retry
                for (int i = 0; i < maxWaitSeconds; i++) {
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
                // 201 is put even when a cancel cut the wait short; requestIndexFileURL checks
                // isCanceled at its start on the next call and returns without a request.
                resultParam.put("resultType", 201);
            }
        } catch (Throwable e) {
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
        // Classifies the reply from the index-file GET and, on any 2xx, fills urls from the body
        // through getURLList. Statuses listed with a delay wait through delayRetryAttempt, capped
        // at maxWaitSeconds, before returning 201 for a retry. 401 gives 100, 407 gives 203, and
        // anything unlisted gives 202 with a comment code from CbioResultType. commentCode is a
        // fixed number for each status and is only passed on.
        HashMap<String, Integer> resultParam = new HashMap<String, Integer>();
        int responseCode = response.statusCode;
        int commentCode;
        int resultType = 0;
        // For the seven 2xx cases getURLList always writes resultType, 0 for a non-empty list and
        // 200 otherwise. That value wins over the local 0 when the map is assembled below.
        switch (responseCode) {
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
            // Unlike getResult, a 404 from the index file is treated as retryable and without a
            // wait, so resultGetIndex polls again with its own backoff.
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
            // Unlisted codes, including 1xx and 3xx, are not retried and take their comment code
            // from CbioResultType.
            default: {
                commentCode = CbioResultType.getHttpResultCommentCode(responseCode);
                resultType = 202;
                break;
            }
        }
        // resultType is written only when absent, so the value already put by getURLList takes
        // precedence over the switch's own choice.
        resultParam.put("statusCode", responseCode);
        resultParam.put("commentCode", commentCode);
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
        // Classifies the reply to the convert-job GET. Any 2xx reads the job body through
        // getDocumentCount, which may itself wait and set resultType and status. The other listed
        // statuses match getIndexResult, except that 404 gives 300 here. The returned map always
        // has statusCode, commentCode, resultType and documentCount, with documentCount 0 for
        // every reply that is not 2xx, and requestIndexFileURL copies that count into mTotalPages.
        HashMap<String, Integer> resultParam = new HashMap<String, Integer>();
        int responseCode = response.statusCode;
        int commentCode;
        int documentCount = 0;
        int resultType = 0;

        // maxWaitSeconds is both the wait getDocumentCount uses for an unfinished job and the cap
        // for delayRetryAttempt. retryAfter replaces the server's Retry-After header when it is
        // zero or more.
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
            // A 404 for the job ends polling with 300 instead of retrying.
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
        // A resultType of 201 or 202 from getDocumentCount is kept here over the 0 chosen by the
        // switch.
        if (!resultParam.containsKey("resultType")) {
            resultParam.put("resultType", resultType);
        }
        resultParam.put("documentCount", documentCount);
        return resultParam;
    }

    /**
     * When processing is finished, uncaptured results are returned.
     *
     * @param targetID      String target ID
     * @param httpResponse  HttpResponse Object
     * @param retryCount    int
     * @param retryLimit    int
     * @return HashMap&lt;String,Integer&gt; Result Map
     */
    private HashMap<String, Integer> getResult(String targetID, HttpResponse httpResponse,
            int retryCount, int retryLimit) {
        // Classifies the reply to one postRequest step. On a 2xx it first calls setTargetId, which
        // parses the reply when needed and starts the next step, so this method returns only after
        // every later step, including the polling, has ended. Each 201 waits through
        // delayRetryAttempt first, with retryCount arriving as the retryAfter value and retryLimit
        // as the cap. Unlike the other two classifiers, resultType is always overwritten here.
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

        int httpStatusCode = httpResponse.statusCode;
        int resultType;
        int commentCode;

        // setTargetId runs before commentCode and resultType are set, so an exception escaping it
        // skips them. postRequest's catch of Throwable then records 200 with comment 94.
        switch (httpStatusCode) {
            case 200:
                // Response Receive(200)
                setTargetId(targetID, httpResponse, 34);
                commentCode = 34;
                resultType = 0;
                break;
            case 201:
                // Response Receive(201)
                setTargetId(targetID, httpResponse, 35);
                commentCode = 35;
                resultType = 0;
                break;
            case 202:
                // Response Receive(202)
                setTargetId(targetID, httpResponse, 36);
                commentCode = 36;
                resultType = 0;
                break;
            case 203:
                // Response Receive(203)
                setTargetId(targetID, httpResponse, 37);
                commentCode = 37;
                resultType = 0;
                break;
            case 204:
                // Response Receive(204)
                setTargetId(targetID, httpResponse, 38);
                commentCode = 38;
                resultType = 0;
                break;
            case 205:
                // Response Receive(205)
                setTargetId(targetID, httpResponse, 39);
                commentCode = 39;
                resultType = 0;
                break;
            case 206:
                // Response Receive(206)
                setTargetId(targetID, httpResponse, 40);
                commentCode = 40;
                resultType = 0;
                break;
            case 400:
                commentCode = 51;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 401:
                // An error other than retry
                commentCode = 52;
                resultType = 100;
                break;
            case 419:
                commentCode = 69;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 420:
                commentCode = 70;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 403:
                commentCode = 54;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            // A 404 ends the step without a retry and yields 300, which postRequest passes on to
            // the listener because it is not 0.
            case 404:
                // Response Receive(404)
                commentCode = 55;
                resultType = 300;
                break;
            case 405:
                commentCode = 56;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 406:
                commentCode = 57;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            // 407 gives 203 with no wait and no retry.
            case 407:
                commentCode = 58;
                resultType = 203;
                break;
            case 408:
                commentCode = 59;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 409:
                commentCode = 60;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 410:
                commentCode = 61;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 411:
                commentCode = 62;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 412:
                commentCode = 63;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 413:
                commentCode = 64;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 414:
                commentCode = 65;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 415:
                commentCode = 66;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 416:
                commentCode = 67;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 417:
                commentCode = 68;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 422:
                commentCode = 71;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 423:
                commentCode = 72;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 424:
                commentCode = 73;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 500:
                commentCode = 75;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 501:
                commentCode = 76;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 502:
                commentCode = 77;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 503:
                commentCode = 78;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 504:
                commentCode = 79;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 505:
                commentCode = 80;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 507:
                commentCode = 81;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            default:
                // An error other than retry
                commentCode = CbioResultType.getHttpResultCommentCode(httpStatusCode);
                resultType = 202;
                break;
        }

        // Hold data to HashMap.
        hashMap.put("statusCode", httpStatusCode);
        hashMap.put("commentCode", commentCode);
        hashMap.put("resultType", resultType);

        return hashMap;
    }

    /**
     * Get URL list from the index file received from the server.
     * @param httpResponse HttpResponse Object
     * @param result HashMap&lt;String,Integer&gt; Result Map
     * @param urlList ArrayList&lt;String&gt; URL list
     */
    private void getURLList(HttpResponse httpResponse,
            HashMap<String, Integer> result, ArrayList<String> urlList) {

        // Appends every string in the body's dataList array to urlList and marks the result 0 when
        // the list ends non-empty, 200 otherwise. It appends and does not replace, so
        // resultGetIndex clears the list before each request. A missing dataList or an unparsable
        // body gives 200, logged under the name getDocumentCount.
        String convertMethodName = "IndexFileContents";

        try {
            JSONObject json = createJSONObject(httpResponse,
                    getClass().getName(), convertMethodName);
            JSONArray dataList = json.getJSONArray("dataList");

            for (int i = 0; i < dataList.length(); i++) {
                String dataUrl = dataList.getString(i);
                urlList.add(dataUrl);
            }

            if (urlList.size() > 0) {
                // Success
                result.put("resultType", 0);
            } else {
                // NO data
                result.put("resultType", 200);
            }

        } catch (Throwable t) {
            CbioLog.outObjectError(UploadOperation.class.getName(), "getDocumentCount",
                    "data error (convertDataUrls)");
            result.put("resultType", 200);
        }
    }

    /* ************************************************************************ */
    /* Private                                                                  */
    /* ************************************************************************ */
    /**
     * Creates the message body for sending [Upload and Convert].
     * @param documentType Document type.
     * @param outputType   Output type.
     * @return             Message body.
     */
    private String getUploadAndConvertBody(int documentType, String outputType) {
        // Builds the JSON body for the create request by string concatenation with CRLF line ends.
        // It holds a document with a fixed name, the content-type text for documentType and gzip
        // data, plus a convert job with a gzip print ticket and the requested output type. Values
        // are inserted without escaping, so outputType and the type text must not contain quotes
        // or backslashes. For example outputType pdf yields "type" : "pdf", inside output.
        StringBuilder json = new StringBuilder();

        json.append("{" + "\r\n");

        // document
        json.append("  \"document\": {" + "\r\n");
        json.append("  \"documentName\" : \"1page.doc\"," + "\r\n");
        json.append("    \"contentType\" : \""
                + UploadDocumentType.getDocumentTypeText(documentType) + "\"," + "\r\n");
        json.append("    \"data\" : {" + "\r\n");
        json.append("      \"compressionType\" : \"gzip\"" + "\r\n");
        json.append("    }" + "\r\n");
        json.append("  }," + "\r\n");

        json.append("  \"convertJob\": {" + "\r\n");

        // printTicket
        json.append("    \"printTicket\" : {" + "\r\n");
        json.append("      \"contentType\" : \"cjt-cpt\"," + "\r\n");
        json.append("      \"compressionType\" : \"gzip\"" + "\r\n");
        json.append("    }," + "\r\n");

        // output
        json.append("    \"output\" : {" + "\r\n");
        json.append("      \"type\" : \"" + outputType + "\"," + "\r\n");
        json.append("      \"compressionType\" : \"gzip\"" + "\r\n");
        json.append("    }" + "\r\n");

        json.append("  }" + "\r\n");

        json.append("}" + "\r\n");

        return json.toString();
    }

    /**
     * Creates a message body that notifies the server of the content of the
     * job after [Upload and Convert].
     * @return Message body.
     */
    private String getUploadAndConvertNotifyBody() {
        // Builds the JSON body of the final PUT, which marks the data and the print ticket as
        // uploaded for mConvertJobId. setTargetId filled that id from the create reply; if parsing
        // that reply failed, it is the empty string. The body starts with an empty CRLF line
        // before the opening brace.
        StringBuilder json = new StringBuilder();

        json.append("\r\n");

        json.append("{" + "\r\n");
        json.append("  \"data\" : {" + "\r\n");
        json.append("    \"uploaded\" : true" + "\r\n");
        json.append("  }," + "\r\n");
        json.append("  \"convertJob\" : {" + "\r\n");
        json.append("    \"convertJobId\" : \"" + mConvertJobId + "\"," + "\r\n");
        json.append("    \"printTicket\" : {" + "\r\n");
        json.append("      \"uploaded\" : true" + "\r\n");
        json.append("    }" + "\r\n");
        json.append("  }" + "\r\n");
        json.append("}" + "\r\n");

        return json.toString();
    }

    /**
     * This function is a thread processing of the upload. It will upload data
     * here.
     *
     * @param operation
     *            One of UPLOADPUT, CONVERTTICKETPUT,
     *            UPLOADPOST AND CONVERTPOST or
     *            UPLOADPOST AND CONVERTNOTIFYPOST
     */
    private void postRequest(final String operation) {
        // Runs one step of the chain with its own retry loop. Operation names are compared
        // exactly, so the strings passed by run and setTargetId must match these literals.
        // "UPLOADPOST AND CONVERTPOST" and its notify variant share operationType 2, so their
        // listener codes differ only by comment code and result.
        if (isCanceled()) {
            return;
        }
        String operationDescription = "";
        int operationType = -1;
        if ( operation.equals("UPLOADPUT") ) {
            operationType = 0;
            operationDescription = "postRequest:Upload(Put)";
        } else if ( operation.equals("CONVERTTICKETPUT") ) {
            operationType = 1;
            operationDescription = "postRequest:Convert put ticket";
        } else if ( operation.equals(
                "UPLOADPOST AND CONVERTPOST") ) {
            operationType = 2;
            operationDescription = "postRequest:UploadAndConvert";
        } else if ( operation.equals(
                "UPLOADPOST AND CONVERTNOTIFYPOST") ) {
            operationType = 2;
            operationDescription = "postRequest:postRequest:"
                + "UploadAndConvert notify";
        }
        else {
            // Any other name returns without a log line or an event.
            return;
        }
        CbioLog.outObjectMethod(3, this,
                operationDescription);
        // ---------- Start getting required parameter --------
        // Server name.
        String serverName;
        // Connection timeout.
        int connectionTimeout;
        // Read timeout.
        int readTimeout;
        // Retry count.
        int retryCount;
        // Authorization token.
        String authorizationToken;
        // Retry minimum interval second.
        int retryMinInterval;
        // Retry maximum interval second.
        int retryMaxInterval;
        // Content Resolver.
        ContentResolver contentResolver;
        // Uri.
        Uri documentUri;
        // Print ticket file name.
        String presentTicketFileName = "";
        // Upload file name.
        String uploadFileName = "";
        // Upload data type.
        int documentType = 0;
        // context
        Context context;
        // UserAgent.
        String userAgent;
        // ProxyName
        String proxyName;
        // ProxyPort
        int proxyPort;
        // ProxyUser
        String proxyUser;
        // ProxyPassword
        String proxyPassword;
        // convert content type.
        String convertContentType;

        // All settings are copied under the map's lock, so a writer holding the same lock cannot
        // change them mid-read. A missing Integer or Boolean key throws NullPointerException while
        // unboxing, before the try below, so no listener event is posted for it. Of
        // UploadDocumentFilePath, PrintTicket and UploadDocumentType only the one this operation
        // needs is read; useSAFFlag is stored in the field and outlives this step.
        synchronized (mParameter) {
            serverName = (String) mParameter.get("ServerName");
            connectionTimeout = ((Integer) mParameter.get("ConnectionTimeout"))
                    .intValue();
            readTimeout = ((Integer) mParameter.get("ReadTimeout")).intValue();
            retryCount = ((Integer) mParameter.get("RetryCount")).intValue();
            authorizationToken = (String) mParameter.get("AuthorizationToken");
            retryMinInterval = ((Integer) mParameter.get("RetryMinInterval"))
                    .intValue();
            retryMaxInterval = ((Integer) mParameter.get("RetryMaxInterval"))
                    .intValue();
            contentResolver =
                    (ContentResolver)mParameter.get("ContentResolver");
            useSAFFlag = (Boolean)mParameter.get("UseSAFFlag");
            documentUri =
                    (Uri)mParameter.get("UploadDocumentURI");
            context = (Context)mParameter.get("Context");
            if ( operation.equals("UPLOADPUT") ) {
                uploadFileName = (String)mParameter.get("UploadDocumentFilePath");
            }
            else if ( operation.equals("CONVERTTICKETPUT") ) {
                presentTicketFileName = (String) mParameter.get("PrintTicket");
            }
            else if ( operation.equals("UPLOADPOST AND CONVERTPOST") ) {
                documentType
                    = ((Integer) mParameter.get("UploadDocumentType")).intValue();
            }

            userAgent = (String) mParameter.get("UserAgent");
            proxyName = (String) mParameter.get("ProxyName");
            proxyPort = ((Integer) mParameter.get("ProxyPort")).intValue();
            proxyUser = (String) mParameter.get("ProxyUser");
            proxyPassword = (String) mParameter.get("ProxyPassword");
            convertContentType = (String) mParameter.get("ConvertContentType");
        }
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                operationDescription,
                "ConnectionTimeout:" + connectionTimeout);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                operationDescription,
                "ReadTimeout:" + readTimeout);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                operationDescription,
                "RetryCount:" + retryCount);
        // For the create step the path and ticket names logged are the empty defaults, since only
        // the document type is read for it.
        if ( operation.equals("UPLOADPUT") ) {
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription, "File" +
                    (useSAFFlag ? "URI:" + documentUri.toString()
                            : "Path:" + uploadFileName));
        }
        else if ( operation.equals("CONVERTTICKETPUT") ) {
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription,
                    "PrintTicketFile:" + presentTicketFileName );
        }
        else if ( operation.equals("UPLOADPOST AND CONVERTPOST") ) {
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription, "File" +
                    (useSAFFlag ? "URI:" + documentUri.toString()
                            : "Path:" + uploadFileName) );
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription,
                    "InputDocumentType:" + documentType);
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription,
                    "PrintTicketFile:" + presentTicketFileName );
        }
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
            operationDescription, "UserAgent:" + userAgent);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
            operationDescription, "ProxyName:" + proxyName);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
            operationDescription, "ProxyPort:" + proxyPort);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
            operationDescription, "ProxyUser:" + proxyUser);

        // Nulls become empty strings because getAPOHttpLibrary calls isEmpty on the token and
        // copies the proxy values into the connection; an empty token means no Authorization
        // header.
        if (authorizationToken == null) {
            authorizationToken = "";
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
        // The cancel check here sets mBreakFlag while the one at entry does not, so only this exit
        // also silences events forwarded through postNotify.
        if (isCanceled()) {
            mBreakFlag = true;
            return;
        }
        if (operation.equals("UPLOADPUT")) {
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "execute url:" + mPutDocumentURL);
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "FilePath:" + uploadFileName);
        } else if (operation.equals("CONVERTTICKETPUT")) {
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "execute url:" + mPutTicketURL);
        } else if (operation.equals("UPLOADPOST AND CONVERTPOST")) {
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "execute url:" + serverName
                            + "/api/mob/1.0/documents/convert");
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "FilePath:" + uploadFileName);
        }
        // -------------- Initialize the current retry count. -----------
        // A negative retry count retries without limit.
        int uploadRetryCount =
                (retryCount < 0 ? Integer.MAX_VALUE : retryCount);
        // currentRetryCount counts retries already made. With a limit of 3 the loop sends a first
        // attempt and at most three retries, four requests in all, before the 201 is turned into a
        // final code.
        int currentRetryCount = 0;

        // connection, url and inputStream live outside the loop so the finally of each attempt can
        // disconnect and close whatever that attempt created; every attempt builds a fresh
        // connection and stream.
        HttpUrlConnection connection = null;
        URL url = null;
        FileInputStream inputStream = null;

        int returnStatusCode = 0;
        int commentCode = 0;
        int httpStatusCode = 0;

        // ----------- Transfer ----------------
        try {
            // Each pass is one request attempt. It leaves on success, on a result that is not
            // retried, on a file or stream failure, or when a 201 is no longer allowed. A return
            // from inside still runs the outer finally, which reports a non-zero result, including
            // a 201 left from the previous attempt when a cancel ends the loop at its top.
            while (true) {
                if (isCanceled()) {
                    mBreakFlag = true;
                    return;
                }
                try {
                    CbioLog.outStaticInfo(2, getClass().getName(),
                            operationDescription,
                            "retry count:" + currentRetryCount);
                    CustomUploadStream customUploadStream;

                    // --------------- Instance acquisition ----------------
                    if (operation.equals("UPLOADPUT")) {
                        // ---------- Open the document file.---------------
                        if (useSAFFlag) {
                            /* SAF */
                            String rootpath = context.getPackageCodePath();
                            // Read access to documentUri is granted before the ContentResolver
                            // opens it. If the document cannot be opened, the
                            // FileNotFoundException skips the request and ends the step with 502
                            // and comment 95, without a retry.
                            context.grantUriPermission(rootpath, documentUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            customUploadStream = new CustomUploadStream (contentResolver.openInputStream(documentUri));
                        } else {
                            /* NON SAF */
                            // Loading of data being uploaded when using
                            // fileInputStream.
                            inputStream = new FileInputStream(uploadFileName);
                            // The raw FileInputStream is kept in inputStream so it can be closed
                            // after the attempt, both on the normal path and in the finally; a
                            // missing file ends the step as in the SAF branch.
                            customUploadStream = new CustomUploadStream(inputStream);
                        }
                        // The document PUT goes to the upload URL from the create reply, with no
                        // Authorization header, and this object serves as both progress listener
                        // and cancel hook. Its progress id comes from
                        // CbioResultType.getResultCode(1, 0, 0, 0).
                        url = new URL(mPutDocumentURL);
                        long contentLength = customUploadStream.getContentLength();
                        connection
                            = getAPOHttpLibrary("PUT", "", "",
                                connectionTimeout, readTimeout,
                                proxyName, proxyPort, proxyUser,
                                proxyPassword, userAgent, false,
                                true, customUploadStream,
                                contentLength, this, this);
                        connection.setProgressId(CbioResultType.getResultCode(
                                1, 0, 0, 0));
                    } else if (operation.equals("CONVERTTICKETPUT")) {
                        // The ticket PUT also uses a URL from the create reply and sends no token.
                        // CustomUploadStream is built from the ticket file name with true, while
                        // the two JSON steps pass their body text with false.
                        url = new URL(mPutTicketURL);
                        customUploadStream = new CustomUploadStream(presentTicketFileName, true);
                        connection = getAPOHttpLibrary("PUT", "",
                            "", connectionTimeout, readTimeout,
                            proxyName, proxyPort, proxyUser,
                            proxyPassword, userAgent, false, true,
                            customUploadStream, customUploadStream.getContentLength(),
                            null,
                            this);
                    } else if (operation.equals("UPLOADPOST AND CONVERTPOST")) {
                        // The create POST is the only request to a URL built from ServerName, and
                        // it and the notify PUT are the only steps that send the bearer token.
                        // Content-Type is set after the connection is built so that the body is
                        // declared as JSON.
                        String uploadAndConvertBody =
                                getUploadAndConvertBody(documentType, convertContentType);
                        StringBuilder builder = new StringBuilder();
                        builder.append(serverName);
                        builder.append("/api/mob/1.0/documents/convert");
                        url = new URL(builder.toString());
                        customUploadStream = new CustomUploadStream(uploadAndConvertBody, false);
                        connection = getAPOHttpLibrary("POST", authorizationToken, "",
                            connectionTimeout, readTimeout,
                            proxyName, proxyPort, proxyUser,
                            proxyPassword, userAgent,
                            true, true, customUploadStream,
                            customUploadStream.getContentLength(),
                            null,
                            this);
                        connection.setHeader("Content-Type", "application/json");
                    } else if (operation.equals("UPLOADPOST AND CONVERTNOTIFYPOST")) {
                        String uploadAndConvertNotifyBody = getUploadAndConvertNotifyBody();
                        // The notify PUT goes to mDocumentURL, the document resource URL from the
                        // create reply.
                        url = new URL(mDocumentURL);
                        customUploadStream = new CustomUploadStream(uploadAndConvertNotifyBody, false);
                        connection = getAPOHttpLibrary("PUT", authorizationToken, "",
                             connectionTimeout, readTimeout,
                             proxyName, proxyPort, proxyUser,
                             proxyPassword, userAgent,
                             false, true, customUploadStream,
                             customUploadStream.getContentLength(),
                             null,
                             this);
                        connection.setHeader("Content-Type","application/json");
                    }

                    // httpStatusCode is reset for each attempt, so an exception before any reply
                    // leaves 0, which the final getUploadResponseCode call then receives.
                    httpStatusCode = 0;
                    try {
                        // execute blocks until the reply arrives; for a 2xx reply the getResult
                        // call below also runs every later step before it returns.
                        HttpResponse response = connection.execute(url);

                        // A cancel seen after the reply skips classification, so the next step is
                        // not started; the stream is closed here and the finally below
                        // disconnects.
                        if (isCanceled()) {
                            mBreakFlag = true;
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                }
                            }
                            return;
                        }

                        // -------------- Gets a HTTP result code. --------------
                        HashMap< String, Integer > result =
                                getResult(operation, response, retryMaxInterval, retryMinInterval);

                        // retryMaxInterval is passed as the retryAfter value and retryMinInterval
                        // as the wait cap. A non-negative retryMaxInterval therefore replaces the
                        // server's Retry-After header, and the wait is at most retryMinInterval
                        // seconds; with 5 and 60, for example, a 503 waits 5 seconds.
                        if (result.containsKey("statusCode")) {
                            httpStatusCode = result.get("statusCode");
                        } else {
                            httpStatusCode = 0;
                        }

                        // Without these keys the previous codes are kept.
                        if (result.containsKey("commentCode")) {
                            commentCode = result.get("commentCode");
                        }
                        if (result.containsKey("resultType")) {
                            returnStatusCode = result.get("resultType");
                            if (returnStatusCode == 0) {
                                // A successful result resets the retry count.
                                currentRetryCount = 0;
                            }
                        }
                        CbioLog.outStaticInfo(11,
                                this.getClass().getName(),
                                operationDescription,
                                "http result code:" + httpStatusCode);
                    } catch (UnknownHostException e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "UnknownHostException:" + e.getMessage());
                        // An unknown host is not retried and gives 200 with comment 90. A socket
                        // timeout gives 201 and is retried; other IOExceptions are retried only
                        // when HttpResponseChecker.isRequestRetry accepts them.
                        returnStatusCode = 200;
                        commentCode = 90;
                    } catch (SocketTimeoutException e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "SocketTimeoutException:" + e.getMessage());
                        returnStatusCode = 201;
                        commentCode = 92;
                    } catch (IOException e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "IOException:" + e.getMessage());
                        if (HttpResponseChecker.isRequestRetry(e)) {
                            returnStatusCode = 201;
                        } else {
                            returnStatusCode = 200;
                        }
                        commentCode = 93;
                    } catch (OutOfMemoryError e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "OutOfMemoryError-1:" + e.getMessage());
                        // Running out of memory during the request ends the step with 907 and
                        // comment 96. The outer catch of the same error covers allocation while
                        // the stream or body is being built.
                        returnStatusCode = 907;
                        commentCode = 96;
                    } catch (final Throwable e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "Throwable:" + e.getMessage());
                        // Any other Throwable, including one escaping the nested later steps or
                        // reply parsing, ends this step with 200 and comment 94 and is not
                        // rethrown.
                        returnStatusCode = 200;
                        commentCode = 94;
                    }
                    // Closing here and again in the finally is harmless, because the reference is
                    // cleared after the first close.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            inputStream = null;
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    // The outer catches handle failures before execute: opening the file or
                    // document, building the URL or the stream. None of them retries; each breaks
                    // out with its own result code.
                    CbioLog.outObjectError(this.getClass().getName(),
                            operationDescription,
                            "FileNotFoundException:" + e.getMessage());
                    commentCode = 95;
                    returnStatusCode = 502;
                    break;
                } catch (OutOfMemoryError e) {
                    CbioLog.outObjectError(this.getClass().getName(),
                            operationDescription,
                            "OutOfMemoryError-2:" + e.getMessage());
                    commentCode = 96;
                    returnStatusCode = 907;
                    break;
                } catch (IOException e) {
                    CbioLog.outObjectError(getClass().getName(),
                            operationDescription,
                            "IOException-2:" + e.getMessage());
                    // An IOException here ends the step with result and comment both 93; one case
                    // is a MalformedURLException from an empty URL field when the create reply
                    // could not be parsed.
                    commentCode = 93;
                    returnStatusCode = 93;
                    break;
                } finally {
                    // Runs after every attempt, including the continue for a retry, so each
                    // attempt's connection is disconnected before the next one is built.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                        inputStream = null;
                    }
                }

                // 201 asks for a retry while the retry count allows it.
                if (returnStatusCode == 201) {
                    // With unlimited retries the counter stays at 0, so the test below always
                    // passes. With a limit of 2, successive 201 results move the count from 0 to 1
                    // to 2; the third 201 fails the test and breaks with 201 still set.
                    int nextRetryCount;
                    if (uploadRetryCount == Integer.MAX_VALUE) {
                        nextRetryCount = 0;
                    } else {
                        nextRetryCount = currentRetryCount + 1;
                    }
                    if (nextRetryCount <= uploadRetryCount) {
                        currentRetryCount = nextRetryCount;
                        continue;
                    }
                }
                break;
            }
        } finally {
            // The listener is told of every failure, also when an exception ends the upload.
            if (returnStatusCode == 201) {
                // A 201 left at exit means retries ran out or a cancel stopped them.
                // getUploadResponseCode turns the last HTTP status, or 0 when no reply arrived,
                // into the reported code.
                CbioLog.outStaticInfo(2,
                        UploadOperation.class.getName(), operationDescription,
                        "upload: retry limit");
                returnStatusCode =
                        HttpResponseChecker.getUploadResponseCode(httpStatusCode);
            }
            // The event goes straight to mListener, not through postNotify, so it is posted even
            // when mBreakFlag is set. Success (0) posts nothing here; setTargetId and the later
            // steps post their own events.
            if (returnStatusCode != 0 && mListener != null) {
                final HttpPostEvent event = new HttpPostEvent(
                        1,
                        CbioResultType.getResultCode(
                                2, operationType,
                                commentCode, returnStatusCode),
                        0, 0L, 0L, "");
                mListener.postNotify(event);
            }
        }
    }

    /**
     * Sends one GET to the convert job URL with the token in an access_token query parameter, and
     * reports through otherParameter, which is both input and output. It reads timeouts, proxy
     * port, wait and retryMaxInterval, and writes retValue, commentCode and statusCode. When the
     * job body has a status, that status decides retValue through checkUploadStatus. Any
     * classified reply replaces mTotalPages, with 0 for replies that are not 2xx. A cancel returns
     * before anything is written, leaving the previous values in the map.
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
            // The token is URL-encoded with the platform default charset and appended after "?";
            // the request itself sends no Authorization header.
            String fullURL = this.mConvertjobURL + "?access_token=" + URLEncoder.encode(blowfishParameter.get("token"), Charset.defaultCharset().name());
            URL url = new URL(fullURL);
            connection = getAPOHttpLibrary("GET", "", "", otherParameter.get("connectionTimeout").intValue(), otherParameter.get("readTimeout").intValue(), blowfishParameter.get("proxyName"), otherParameter.get("proxyPort").intValue(), blowfishParameter.get("proxyUser"), blowfishParameter.get("proxyPassword"), blowfishParameter.get("userAgent"), true, false, null, 0L, null, null);
            // wait is passed as maxWaitSeconds, so it bounds both the wait for an unfinished job
            // and the delay after an error status. retryMaxInterval replaces the Retry-After
            // header when it is zero or more.
            HashMap<String, Integer> result = getResult(connection.execute(url), otherParameter.get("wait").intValue(), otherParameter.get("retryMaxInterval").intValue());
            totalStatusCode = result.containsKey("statusCode") ? result.get("statusCode").intValue() : 0;
            if (result.containsKey("commentCode")) {
                commentCode = result.get("commentCode").intValue();
            }
            if (result.containsKey("resultType")) {
                retValue = result.get("resultType").intValue();
            }
            // The status check runs after resultType is copied, so it wins. A 2xx reply with
            // status 50 and a complete job gives 303 although getResult said 0, and status 20
            // gives 201 after getDocumentCount has already waited.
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
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Results are written back only at the end, after the finally has disconnected; resultGet
        // reads retValue from the map to decide whether to ask again.
        otherParameter.put("retValue", retValue);
        otherParameter.put("commentCode", commentCode);
        otherParameter.put("statusCode", totalStatusCode);
    }

    /**
     * Polls the convert job in up to three phases until it leaves the retry state, then reports
     * the outcome and, on success, starts index polling through resultGetIndex. The token argument
     * is replaced by AuthorizationToken from mParameter before use. Requests go through
     * requestIndexFileURL, which shares state with this method through two maps: blowfishParameter
     * holds the strings, and otherParameter holds the numbers and the latest result.
     */
    private void resultGet(String token) {
        if (isCanceled()) {
            return;
        }
        CbioLog.outObjectMethod(3, this, "resultGet");
        HashMap<String, String> blowfishParameter = new HashMap<>();
        HashMap<String, Integer> otherParameter = new HashMap<>();
        // The connect timeout is fixed at 0 here and passed to the connection as such; only the
        // read timeout comes from the parameters.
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
        synchronized (this.mParameter) {
            readTimeout = ((Integer) this.mParameter.get("ReadTimeout")).intValue();
            retryCount = ((Integer) this.mParameter.get("RetryCount")).intValue();
            retryMinInterval = ((Integer) this.mParameter.get("RetryMinInterval")).intValue();
            retryMaxInterval = ((Integer) this.mParameter.get("RetryMaxInterval")).intValue();
            token = (String) this.mParameter.get("AuthorizationToken");
            userAgent = (String) this.mParameter.get("UserAgent");
            proxyName = (String) this.mParameter.get("ProxyName");
            proxyPort = ((Integer) this.mParameter.get("ProxyPort")).intValue();
            proxyUser = (String) this.mParameter.get("ProxyUser");
            proxyPassword = (String) this.mParameter.get("ProxyPassword");
        }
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
            // Both maps must hold every key that requestIndexFileURL unboxes before the first
            // call, since a missing one throws NullPointerException. retValue and commentCode
            // start at 0 so the phase tests below read a value even before any request has changed
            // them.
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
            // With a limit of 3 this phase sends up to three requests, each waiting up to
            // retryMinInterval seconds inside the request on a retry status. When retryCount is
            // Integer.MAX_VALUE the index is reset after each 201, so this phase ends only on
            // another result and the later phases never run. With retryCount 0 no request is sent
            // here and the second phase begins directly.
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
                // Example with intervals 5 and 30: the waits are 10, 20, then 30, and on reaching
                // 30 one more request is made with that wait before the loop ends, because 30 is
                // no longer below 30. From a minimum of 0 the doubled value equals the minimum, so
                // the first wait jumps straight to the maximum. A doubling that overflows is
                // caught by the same test.
                while (retryMinInterval < retryMaxInterval) {
                    int wait = retryMinInterval * 2;
                    if (wait <= retryMinInterval || wait > retryMaxInterval) {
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
                // Example with retryCount 3 and a maximum interval of 30: the three requests pass
                // waits of 30, 30 and 0. retryMaxInterval is changed only in this local variable;
                // the map keeps the original value used as retryAfter.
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
            commentCode = otherParameter.get("commentCode").intValue();
            retValue = otherParameter.get("retValue").intValue();
        } finally {
            // The outcome is posted only when a listener is set and mBreakFlag is clear, so a
            // cancel seen inside a wait, which sets mBreakFlag, skips both the event and index
            // polling. A leftover 201 becomes a final code from the last HTTP status through
            // getUploadResponseCode. The event carries mTotalPages and mIndexFileURL from the last
            // job reply.
            if (!(this.mListener == null || this.mBreakFlag)) {
                if (retValue == 201) {
                    retValue = HttpResponseChecker.getUploadResponseCode(otherParameter.get("statusCode").intValue());
                }
                HttpPostEvent httpPostEvent = new HttpPostEvent(1, CbioResultType.getResultCode(2, 3, commentCode, retValue), this.mTotalPages, 0L, 0L, this.mIndexFileURL);
                // Elapsed time is measured from mStart, set in run, and logged before the listener
                // is called.
                long currentTimeMillis = System.currentTimeMillis();
                StringBuilder builder = EventLogger.newBuilder("Post \u51e6\u7406\u6642\u9593:");
                builder.append(currentTimeMillis - this.mStart);
                builder.append("ms");
                CbioLog.outObjectInfo(10, this, "postNotify", builder.toString());
                this.mListener.postNotify(httpPostEvent);
                // Index polling starts from this finally block, after the event, with
                // previousURLListCount reset so that the first non-empty list is reported. It
                // therefore runs nested inside resultGet and every earlier step.
                if (retValue == 0) {
                    this.previousURLListCount = 0;
                    resultGetIndex(this.mIndexFileURL);
                }
            }
        }
    }

    /**
     * インデックスを取得し、全ページのURLが揃うまで再試行する。
     * @param statusText 取得先のURL
     */
    private void resultGetIndex(String statusText) {
        // Polls the index file at statusText until it lists mTotalPages URLs, posting each longer
        // list to the listener and ending with a closing event. Waits are in milliseconds: none
        // before the first request, then 500, doubling to a cap of 30000, as in 500, 1000, 2000,
        // 4000, 8000, 16000, 30000. intervalCount counts polls that brought nothing new or asked
        // for a retry, and returns to 0 whenever new URLs arrive, so retryCount limits consecutive
        // fruitless polls rather than the total.
        if (isCanceled()) {
            return;
        }

        ArrayList<String> urlList = new ArrayList<String>();
        CbioLog.outObjectMethod(3, this, "resultGetIndex");
        int mHttpStatusCode = 0;
        int mCommentCode = 0;

        // 文字列(String) ＆ 数値(int)
        int readTimeout = 0;
        int retryCount;
        int retryMinInterval = 0;
        int retryMaxInterval = 0;

        // URL(文字列(String))
        String userAgent;
        String proxyName;
        String proxyUser;
        String proxyPassword;
        // ポート番号(数値(int))
        int proxyPort = 0;

        // Settings are copied under the map's lock as in the other steps; the connect timeout is
        // not read, and 0 is used.
        synchronized (mParameter) {
            readTimeout = (Integer) mParameter.get("ReadTimeout");
            retryCount = (Integer) mParameter.get("RetryCount");
            retryMinInterval = (Integer) mParameter.get("RetryMinInterval");
            retryMaxInterval = (Integer) mParameter.get("RetryMaxInterval");
            String authorizationToken = (String) mParameter.get("AuthorizationToken");
            userAgent = (String) mParameter.get("UserAgent");
            proxyName = (String) mParameter.get("ProxyName");
            proxyPort = (Integer) mParameter.get("ProxyPort");
            proxyUser = (String) mParameter.get("ProxyUser");
            proxyPassword = (String) mParameter.get("ProxyPassword");
        }
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex", "ConnectionTimeout:0");
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex", "ReadTimeout:" + readTimeout);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex", "RetryCount:" + retryCount);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex",
                "RetryMinInterval:" + retryMinInterval);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex",
                "RetryMaxInterval:" + retryMaxInterval);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex", "UserAgent:" + userAgent);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex", "ProxyName:" + proxyName);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex", "ProxyPort:" + proxyPort);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex", "ProxyUser:" + proxyUser);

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
            mBreakFlag = true;
            return;
        }
        
        HttpUrlConnection httpLibrary = null;
        int result = 0;

        int respWaitTime = 0;
        int intervalCount = 0;
        // A negative retry count means unlimited polling; after each 201 the reset at the end of
        // the loop then keeps intervalCount at 0.
        if (retryCount < 0) {
            retryCount = Integer.MAX_VALUE;
        }
        
        try {
            while (intervalCount <= retryCount) {
                mHttpStatusCode = 0;
                try {
                    // The sleep comes before the request, so the continue paths, which jump
                    // straight back here, have their computed wait applied. An interrupt during
                    // the sleep counts as a cancel and also sets mBreakFlag, so the finally posts
                    // no closing event.
                    if (respWaitTime > 0) {
                        CbioLog.outObjectInfo(10, this, "resultGetIndex", "WAIT:" + respWaitTime + "[ms]");
                        Thread.sleep(respWaitTime);
                    }
                    // キャンセル処理
                    if (isCanceled()) {
                        mBreakFlag = true;
                        return;
                    }
                } catch (InterruptedException e) {
                    // スリープ中に割り込まれた場合はキャンセルとする
                    super.setCanceledTrue();
                    mBreakFlag = true;
                    return;
                }

                try {
                    // statusText must be an absolute URL. On resume it is mIndexFileURL, whose
                    // default empty string makes the URL constructor throw MalformedURLException,
                    // which is handled as an IOException below.
                    URL scanResourceUrl = new URL(statusText);
                    httpLibrary = getAPOHttpLibrary("GET", "", "", 0,
                            readTimeout, proxyName, proxyPort, proxyUser, proxyPassword, userAgent,
                            true, false, null, 0L, null, null);

                    // HTTPレスポンスを実行して、その結果をHttpResponseに格納
                    HttpResponse response = httpLibrary.execute(scanResourceUrl);
                    // The list is cleared before each request because getURLList appends, so
                    // urlList holds only the latest index contents.
                    urlList.clear();
                    HashMap<String, Integer> rc = getIndexResult(response, respWaitTime,
                            retryMaxInterval, urlList);

                    // For a listed error status the wait inside getIndexResult is in whole
                    // seconds, capped at the respWaitTime value and taken from retryMaxInterval
                    // when that is zero or more.
                    if (rc.containsKey("statusCode")) {
                        mHttpStatusCode = rc.get("statusCode");
                    } else {
                        mHttpStatusCode = 0;
                    }
                    if (rc.containsKey("commentCode")) {
                        mCommentCode = rc.get("commentCode");
                    }
                    if (rc.containsKey("resultType")) {
                        result = rc.get("resultType");
                        if (result == 0) {
                            // Example with mTotalPages 10. A reply listing 4 URLs after a previous
                            // 0 posts a progress event, stores 4 and polls again in 500 ms. A
                            // second reply listing 4 counts one fruitless poll and doubles the
                            // wait. A reply listing 10 stores 10 and falls through, leaving the
                            // loop with result 0.
                            if (previousURLListCount < urlList.size()) {
                                // The progress event is sent only while mBreakFlag is clear, as
                                // postNotify would check, and carries the current list with the
                                // same code format as the closing event.
                                if (mListener != null && !mBreakFlag) {
                                    CbioLog.outStaticInfo(2, getClass().getName(), "resultGetIndex",
                                            "Notify:" + urlList.size() + "/" + mTotalPages);
                                    HttpPostEvent event = new HttpPostEvent(1, CbioResultType
                                                    .getResultCode(2, 3, mCommentCode, result),
                                            mTotalPages, 0L, 0L, urlList);
                                    mListener.postNotify(event);
                                }
                                previousURLListCount = urlList.size();
                                if (previousURLListCount < mTotalPages) {
                                    intervalCount = 0;
                                    // 現在のリソースで未取得ページが有る場合は、次のリソース取得を即座に実施
                                    respWaitTime = 500;
                                    continue;
                                }
                            } else {
                                // 新しいページが無い場合は待ち時間を延ばして再取得する
                                intervalCount++;
                                respWaitTime = respWaitTime > 0 ? respWaitTime * 2 : 500;
                                if (respWaitTime > 30000) {
                                    respWaitTime = 30000;
                                }
                                continue;
                            }
                        }
                    }
                    // A 2xx reply with an empty or unreadable list leaves result 200 and reaches
                    // this log, so polling stops without a retry.
                    CbioLog.outStaticInfo(11, getClass().getName(), "resultGetIndex",
                            "http result code:" + mHttpStatusCode);
                } catch (UnknownHostException e) {
                    CbioLog.outObjectError(getClass().getName(), "resultGetIndex",
                            "UnknownHostException:" + e.getMessage());
                    // Network failures use the same result and comment codes as in postRequest and
                    // requestIndexFileURL: 200 for an unknown host, 201 for a timeout, and for
                    // other IOExceptions 201 only when isRequestRetry allows it.
                    mCommentCode = 90;
                    result = 200;
                } catch (SocketTimeoutException e) {
                    CbioLog.outObjectError(getClass().getName(), "resultGetIndex",
                            "SocketTimeoutException:" + e.getMessage());
                    mCommentCode = 92;
                    result = 201;
                } catch (IOException e) {
                    CbioLog.outObjectError(getClass().getName(), "resultGetIndex",
                            "IOException:" + e.getMessage());
                    mCommentCode = 93;
                    if (HttpResponseChecker.isRequestRetry(e)) {
                        result = 201;
                    } else {
                        result = 200;
                    }
                } catch (OutOfMemoryError e) {
                    CbioLog.outObjectError(getClass().getName(), "resultGetIndex",
                            "OutOfMemoryError-3:" + e.getMessage());
                    mCommentCode = 96;
                    result = 907;
                } catch (Throwable e) {
                    CbioLog.outObjectError(getClass().getName(), "resultGetIndex",
                            "Throwable:" + e.getMessage());
                    mCommentCode = 94;
                    result = 200;
                } finally {
                    // httpLibrary is cleared after disconnecting, so a later failure before the
                    // next assignment does not disconnect the same connection again.
                    if (null != httpLibrary) {
                        // Connectionを閉じる
                        httpLibrary.disconnect();
                        httpLibrary = null;
                    }
                }
                // 201 以外は再試行しない
                if (result != 201) {
                    break;
                }
                // After a 201 the wait doubles in the same way as after a fruitless poll, and
                // intervalCount rises by one.
                respWaitTime = respWaitTime > 0 ? respWaitTime * 2 : 500;
                if (respWaitTime > 30000) {
                    respWaitTime = 30000;
                }
                intervalCount++;
                if (retryCount == Integer.MAX_VALUE) {
                    intervalCount = 0;
                }
            } // End of WHILE

            // 再試行回数超過、またはページ数が総ページ数に満たない場合は異常
            if (intervalCount > retryCount || urlList.size() < mTotalPages) {
                // Notified only when a listener is set. The finally below still runs after
                // this return and posts its own type-1 event unless mBreakFlag is set.
                HttpPostEvent event = new HttpPostEvent(6, CbioResultType
                        .getResultCode(2, 3, mCommentCode, 21), mTotalPages, 0L, 0L, urlList);
                if (mListener != null) {
                    mListener.postNotify(event);
                }
                return;
            }
        } finally {
            if (mListener != null && !mBreakFlag) {
                // The closing event reports the last result, turning a leftover 201 into a final
                // code from the last HTTP status, and carries the latest URL list. A cancel
                // return, which sets mBreakFlag, suppresses it.
                int statusCode = result;
                if (result == 201) {
                    statusCode = HttpResponseChecker.getUploadResponseCode(mHttpStatusCode);
                }
                HttpPostEvent event = new HttpPostEvent(1, CbioResultType
                        .getResultCode(2, 3, mCommentCode, statusCode), mTotalPages, 0L, 0L, urlList);
                mListener.postNotify(event);
            }
        }

        // The timing log is reached only when the loop ended without the early return above or a
        // cancel return.
        long tstart = System.currentTimeMillis();
        CbioLog.outObjectInfo(10, this, "postNotify", "Post 処理時間:" + (tstart - mStart) + "ms");
    }

    /**
     * Connectionを切断する。
     */
    public void shutdownConncetion() {

    }

    /**
     * 各通信のset
     * @param currentProcess 通信中の処理
     * @param response 通信のレスポンス
     * @param status ステータス
     */
    private void setTargetId(String currentProcess, HttpResponse response, int status) {

        // Moves the chain forward after a 2xx reply. The create POST leads to the document PUT,
        // the document PUT to the ticket PUT, the ticket PUT to the notify PUT, and the notify PUT
        // to job polling in resultGet. Each call happens inside the getResult of the previous
        // step, so the stack deepens with every step. status is the comment code chosen by
        // getResult and is used only in the events of the create branch.
        String targetId = currentProcess;

        if (targetId.equals("UPLOADPUT")) {

            // No cancel check is made here; postRequest checks isCanceled at its own entry.
            postRequest("CONVERTTICKETPUT");
        } else if (targetId.equals("CONVERTTICKETPUT")) {
            // CONVERTTICKETPUT成功時

            if (isCanceled()) {
                mBreakFlag = true;
                return;
            }

            postRequest("UPLOADPOST AND CONVERTNOTIFYPOST");

        } else if (targetId.equals("UPLOADPOST AND CONVERTNOTIFYPOST")) {
            // UPLOADPOST AND CONVERTNOTIFYPOST成功時

            if (isCanceled()) {
                mBreakFlag = true;
                return;
            }

            // resultGet does not use the value passed and reads AuthorizationToken from the
            // parameters instead.
            resultGet(mConvertJobId);

        } else if (targetId.equals("UPLOADPOST AND CONVERTPOST")) {
            // UPLOADPOST AND CONVERTPOST成功時

            try {
                // All six fields come from the create reply: the document id and URL, the document
                // upload URL, the job id and URL, and the print ticket upload URL. Any missing
                // field resets all six to empty strings, and the chain still continues; the
                // document PUT then cannot build its URL from the empty string and ends with 93
                // and no retry.
                JSONObject objConvert = createJSONObject(response, getClass().getName(),
                                            "CreateJSONObject");
                mDocumentId = objConvert.getJSONObject("document").getString(
                                  "documentId");
                mDocumentURL = objConvert.getJSONObject("document").getString(
                                   "createdResourceUrl");
                mPutDocumentURL = objConvert.getJSONObject("document").getJSONObject(
                                      "data").getString("url");
                mConvertJobId = objConvert.getJSONObject("convertJob").getString(
                                    "convertJobId");
                mConvertjobURL = objConvert.getJSONObject("convertJob").getString(
                                     "createdResourceUrl");
                mPutTicketURL = objConvert.getJSONObject("convertJob").getJSONObject(
                                    "printTicket").getString("url");
            } catch (Throwable t) {
                CbioLog.outObjectError(UploadOperation.class.getName(), "setTargetId",
                                       "data error (DocumentId or ConvertJobID)");
                mDocumentId = "";
                mDocumentURL = "";
                mPutDocumentURL = "";
                mConvertJobId = "";
                mConvertjobURL = "";
                mPutTicketURL = "";
            }

            // Two events carry the ids: type 4 with mDocumentId and type 2 with mConvertJobId,
            // both with a result code built from status and result 0. They go directly to
            // mListener, so mBreakFlag does not hold them back.
            if(mListener != null) {
                int outResultCode = CbioResultType.getResultCode(
                                      2,
                                      4,
                                      status, 0);
                HttpPostEvent docIdEvent = new HttpPostEvent(
                    4,
                    outResultCode,
                    0,0,0,
                    mDocumentId);
                mListener.postNotify(docIdEvent);
                HttpPostEvent jobIdEvent = new HttpPostEvent(
                    2,
                    outResultCode,
                    0,0,0,
                    mConvertJobId);
                mListener.postNotify(jobIdEvent);
            }

            if (isCanceled()) {
                mBreakFlag = true;
                return;
            }

            // The document PUT starts only after the ids have been posted, so the listener
            // receives them before any upload progress.
            postRequest("UPLOADPUT");
        }
    }

    /**
     * 再開指定があればインデックスの取得を、なければアップロードを開始する。
     */
    @Override
    public void run() {
        // Records the start time used by the elapsed-time logs, then either resumes index polling
        // or starts the whole chain with the create POST. A ResumeGetURLList value of true resumes
        // polling at mIndexFileURL; that field and mTotalPages must already be set on this object,
        // since nothing earlier in this call fills them. A key that is present with a null value
        // throws NullPointerException on unboxing.
        mStart = System.currentTimeMillis();

        boolean blTmp;
        boolean isResume = false;
        if ( mParameter != null &&
             mParameter.containsKey("ResumeGetURLList") ) {
          blTmp = (Boolean) mParameter.get("ResumeGetURLList");
          if ( blTmp ) {
            isResume = true;
          }
        }

        if ( isResume ) {
          resultGetIndex(mIndexFileURL);
          return;
        }

        postRequest("UPLOADPOST AND CONVERTPOST");
    }

    @Override
    public void interruptOperation() {
        // mBreakFlag is set before the cancel flag, so from here on postNotify forwards nothing.
        // Loops and waits notice the cancel at their next isCanceled check.
        setBreakFlagTrue();
        setCanceledTrue();
    }

    @Override
    public boolean isCancelled() {
        // Bridges the Cancelable spelling to the base class's isCanceled, so connections that
        // receive this operation as their cancel hook see the same state.
        return isCanceled();
    }

    /**
    * このオブジェクトで発生したイベントを通知して良いかどうかを判定して通知する
    *
    * @param event 受信データ
    */
    @Override
    public void postNotify(HttpPostEvent event) {

        // nullチェック
        if(mListener != null) {
            // 「実行停止」でなければリスナーを実行する。
            if(false == mBreakFlag) {
                // Upload progress arrives here through notifyUploadProgress; the step and result
                // events elsewhere call mListener directly and skip this check.
                mListener.postNotify(event);
            }
        }
    }

    /**
     * アップロード中の進捗状況を通知する。
     *
     * @param kind
     *          イベント種別
     * @param finish
     *          終了量　※ 0 = 不明
     * @param total
     *          総量    ※ 0 = 不明(処理中止など)
     */
    @Override
    public void notifyUploadProgress(int kind, long finish, long total) {
        // Progress from the document PUT becomes a type 0 event whose code field is kind and whose
        // amounts are finish and total, with page count 0 and an empty string. It passes through
        // postNotify, so it stops once mBreakFlag is set.
        HttpPostEvent evt = new HttpPostEvent(0 /* アップロード中 */, kind, 0, finish, total, "");
        postNotify(evt);
    }

    /**
     * 中断フラグをTrueにする。
     */
    public void setBreakFlagTrue() {
        // Only silences events; running requests and waits go on until they see a cancel.
        mBreakFlag = true;
    }

    /**
     * リスナーを設定する。
     *
     * @param listener データ取得後イベントリスナー
     */
    public void setListener(HttpPostListener listener) {
        // Every posting path reads this field and skips its event when it is null.
        mListener = listener;
    }

    public void setParams(HashMap<String, Object> params) {
        // Stores the map itself, not a copy, so later changes by the caller are seen by steps that
        // have not yet read their settings.
        mParameter = params;
    }

    // Lets a checked exception escape a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is; the
        // declared return type only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
