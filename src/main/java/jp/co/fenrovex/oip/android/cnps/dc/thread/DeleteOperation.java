/*
 * Deletes one server document over HTTP on a worker thread and reports the outcome to an optional
 * HttpDeleteListener. run reads the document id from the shared parameter map and, only when it is
 * non-empty, calls deleteRequest, which copies the other settings under a lock on that map, builds
 * the documents URL and sends DELETE requests in a loop. Each attempt gets a fresh connection from
 * getAPOHttpLibrary, and getResult turns the response status into a comment code and result type,
 * sleeping through delayRetryAttempt for 502 and 504 before the loop decides whether to retry. A
 * set listener receives the request outcome first, then a closing event from run.
 */
package jp.co.fenrovex.oip.android.cnps.dc.thread;

import net.jalvovia.client2.HttpResponse;
import net.jalvovia.client2.HttpUrlConnection;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpDeleteEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpDeleteListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

/**
 * ドキュメントの削除を行う Delete クラス。
 */
public class DeleteOperation extends CbioOperation {

    /** クラスコード。 */
    public static final int CLASS_CODE = 4;

    /** パラメータを格納する。 */
    public final HashMap<String, Object> mParameter;

    /** HttpDeleteListener に対するイベントリスナ。 */
    public HttpDeleteListener mListener = null;

    /**
     * コンストラクタ。
     * @param param パラメータ
     */
    public DeleteOperation(final HashMap<String, Object> param) {
        // Keeps the caller's map reference itself, so later changes by the caller are visible
        // here; every read in this class synchronizes on that same map.
        mParameter = param;
    }

    /**
     * リクエストを実行する。
     * @param method メソッド
     */
    private void deleteRequest(final String method) {

        // Counts consecutive retryable failures; it is compared with retryMaxCount after each one.
        int retryCount = 0;

        HttpUrlConnection httpLibrary = null;
        // This value reaches the event whenever no response is parsed, because each attempt resets
        // statusCode to it and only getResult overwrites it.
        int statusCode = 1002;

        String serverName = "";

        String userAgent = "";

        int connectionTimeout = 0;
        int readTimeout = 0;
        int retryMaxCount = 0;
        int retryMinInterval = 0;
        int retryMaxInterval = 0;
        String authToken = "";
        String documentId = "";
        String convertJobId = "";
        String proxyName = "";
        int proxyPort = 0;
        String proxyUser = "";
        String proxyPassword = "";
        String url = "";
        // These two carry the last attempt's outcome out of the loop into the event; getResult and
        // every catch block set both of them.
        int httpResCommentCode = 0;
        int httpResultType = 0;

        if (method.equals("DELETEDOCUMENT")) {

            CbioLog.outObjectMethod(3, this, "deleteRequest:DeleteDocument");

            // Locking the map gives one consistent snapshot if another thread updates it under the
            // same lock. Each Integer-valued key must be present, since unboxing a missing one
            // throws NullPointerException, which escapes run before any request is sent.
            synchronized (this.mParameter) {
                serverName = (String) this.mParameter
                        .get("ServerName");
                connectionTimeout = ((Integer) this.mParameter
                        .get("ConnectionTimeout"))
                        .intValue();
                readTimeout = ((Integer) this.mParameter
                        .get("ReadTimeout")).intValue();
                retryMaxCount = ((Integer) this.mParameter
                        .get("RetryCount")).intValue();
                retryMinInterval = ((Integer) this.mParameter
                        .get("RetryMinInterval"))
                        .intValue();
                retryMaxInterval = ((Integer) this.mParameter
                        .get("RetryMaxInterval"))
                        .intValue();
                authToken = (String) this.mParameter
                        .get("AuthorizationToken");
                documentId = (String) this.mParameter
                        .get("DocumentId");
                userAgent = (String) this.mParameter
                        .get("UserAgent");
                proxyName = (String) this.mParameter
                        .get("ProxyName");
                proxyPort = ((Integer) this.mParameter
                        .get("ProxyPort")).intValue();
                proxyUser = (String) this.mParameter
                        .get("ProxyUser");
                proxyPassword = (String) this.mParameter
                        .get("ProxyPassword");
            }

            // 取得したパラメータをログ出力
            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "ConnectionTimeout:"
                            + connectionTimeout);
            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "ReadTimeout:"
                            + readTimeout);
            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "RetryCount:"
                            + retryMaxCount);
            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "RetryMinInterval:"
                            + retryMinInterval);
            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "RetryMaxInterval:"
                            + retryMaxInterval);

            if (method.equals("DELETEDOCUMENT")) {
                // Replaces null with empty so that neither the log line nor the URL contains the
                // text null.
                if (null == documentId) {
                    documentId = "";
                }
                CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                        "deleteRequest:DeleteDocument", "DocumentId:"
                                + documentId);

                // URLを作成する
                url = String.format(
                        serverName + "/api/mob/1.0/documents/%s",
                        documentId);

            } else {
                CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                        "deleteRequest:DeleteDocument", "ConvertJobId:"
                                + convertJobId);

                // URLを作成する
                url = String.format(
                        serverName + "/api/mob/1.0/convertjobs/%s",
                        convertJobId);
            }

            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "UserAgent:" + userAgent);

            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "ProxyName:"
                            + proxyName);

            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "ProxyPort:" + proxyPort);

            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "ProxyUser:"
                            + proxyUser);

            // nullが渡された場合は空文字にする
            if (authToken == null) {
                // An absent token still produces an Authorization header of "Bearer " with nothing
                // after it, set in getAPOHttpLibrary.
                authToken = "";
            }

            if (proxyName == null) {
                proxyName = "";
            }
            if (proxyUser == null) {
                proxyUser = "";
            }
            // Proxy settings are made blank rather than null before they are copied onto each
            // connection.
            if (proxyPassword == null) {
                proxyPassword = "";
            }

            CbioLog.outStaticInfo(2, DeleteOperation.class.getName(),
                    "deleteRequest:DeleteDocument", "execute url:" + url);

            // A negative RetryCount means retry without limit. Integer.MAX_VALUE is the marker the
            // loop tests, so a caller passing exactly that value also gets unlimited retries.
            if (retryMaxCount < 0) {
                retryMaxCount = Integer.MAX_VALUE;
            }

            // APO_HTTPライブラリのインスタンスを生成して結果を取得する
            while (true) {

                // 試行ごとにステータスコードを初期化する
                statusCode = 1002;

                try {
                    // A new connection is built for every attempt; the finally block disconnects
                    // it and clears the variable, so no attempt reuses an earlier one.
                    httpLibrary = getAPOHttpLibrary(
                            "DELETE",
                            connectionTimeout, readTimeout, proxyName,
                            proxyPort, proxyUser, proxyPassword, authToken,
                            userAgent);

                    HttpResponse response = httpLibrary.execute(new URL(url));
                    HashMap<String, Integer> result = getResult(response,
                            retryMinInterval, retryMaxInterval);
                    // getResult always fills all three keys, so these checks never leave values
                    // from a previous attempt in place after a parsed response.
                    if (result.containsKey("statusCode")) {
                        statusCode = result
                                .get("statusCode").intValue();
                    }
                    if (result.containsKey("commentCode")) {
                        httpResCommentCode = result
                                .get("commentCode").intValue();
                    }
                    if (result.containsKey("resultType")) {
                        httpResultType = result
                                .get("resultType").intValue();
                        // A success resets the count, though the loop then ends anyway because
                        // only result type 201 repeats.
                        if (httpResultType == 0) {
                            retryCount = 0;
                        }
                    }
                    CbioLog.outStaticInfo(11, getClass().getName(),
                            "deleteRequest:DeleteDocument", "http result code:"
                                    + statusCode);

                } catch (UnknownHostException ex) {
                    // An unknown host ends the loop at once with no retry; the finally block still
                    // disconnects before the break takes effect.
                    CbioLog.outObjectError(getClass().getName(),
                            "deleteRequest:DeleteDocument",
                            "UnknownHostException:" + ex.getMessage());
                    httpResCommentCode = 90;
                    httpResultType = 200;

                    break;

                } catch (SocketTimeoutException ex) {
                    // This catch must stay before the IOException one because
                    // SocketTimeoutException is its subclass. A timeout is always retryable and is
                    // retried at once, with no wait.
                    CbioLog.outObjectError(getClass().getName(),
                            "deleteRequest:DeleteDocument",
                            "SocketTimeoutException:" + ex.getMessage());
                    httpResCommentCode = 92;
                    httpResultType = 201;

                } catch (IOException ex) {
                    // This also receives the MalformedURLException that new URL throws for a bad
                    // url, because it is an IOException subclass.
                    CbioLog.outObjectError(getClass().getName(),
                            "deleteRequest:DeleteDocument", "IOException:"
                                    + ex.getMessage());
                    // Whether a plain I/O failure is retried is left to
                    // HttpResponseChecker.isRequestRetry.
                    if (HttpResponseChecker.isRequestRetry(ex)) {
                        httpResultType = 201;
                    } else {
                        httpResultType = 200;
                    }
                    httpResCommentCode = 93;

                } catch (Throwable ex) {
                    // This also catches Errors and runtime exceptions, including a malformed URL,
                    // and ends the loop with no retry.
                    CbioLog.outObjectError(getClass().getName(),
                            "deleteRequest:DeleteDocument", "Throwable:"
                                    + ex.getMessage());
                    httpResCommentCode = 94;
                    httpResultType = 200;

                } finally {
                    if (httpLibrary != null) {
                        httpLibrary.disconnect();
                        httpLibrary = null;
                    }
                }

                // Only result type 201 repeats the loop. With RetryCount 2, consecutive failures
                // raise retryCount to 1, 2 and then 3, and 3 > 2 stops, so there are at most three
                // attempts; with 0 the first failure ends it.
                if (httpResultType == 201) {

                    // キャンセルされた場合、処理を抜ける
                    if (isCanceled() == true) {
                        // Cancellation is checked only after a retryable outcome and before
                        // counting, so a cancelled run reports that last retryable result.
                        break;
                    }

                    // In unlimited mode the count stays at 0, so retryCount > retryMaxCount never
                    // holds and only cancellation or a non-retryable outcome ends the loop.
                    if (retryMaxCount == Integer.MAX_VALUE) {
                        // 無限リトライの場合
                        retryCount = 0;
                    } else {
                        retryCount++;
                    }
                    if (retryCount > retryMaxCount) {
                        // リトライ回数超過の場合、処理を抜ける
                        break;
                    }
                } else {
                    // リトライ対象外の場合、処理を抜ける
                    break;
                }
            }

            // Sends the request outcome as event type 5; run sends its own closing event
            // afterwards, so a listener sees this one first.
            if (mListener != null) {

                HttpDeleteEvent event = new HttpDeleteEvent(
                        5, statusCode,
                        CbioResultType.getResultCode(CLASS_CODE,
                                0, httpResCommentCode,
                                httpResultType));

                mListener.deleteNotify(event);
            }
        }

    }

    /**
     * APO_HTTPライブラリを取得する。
     * @param method メソッド
     * @param connectionTimeout Connection Timeout
     * @param readTimeout Read Timeout
     * @param proxyName Proxyホスト名
     * @param proxyPort Proxyポート番号
     * @param proxyUser Proxyユーザ名
     * @param proxyPassword Proxyパスワード
     * @param authToken 認証トークン
     * @param userAgent User-Agent
     * @return APO_HTTPライブラリ
     */
    private HttpUrlConnection getAPOHttpLibrary(final String method,
            final int connectionTimeout, final int readTimeout,
            final String proxyName, final int proxyPort,
            final String proxyUser, final String proxyPassword,
            final String authToken, final String userAgent) {

        // APO_HTTPライブラリのインスタンスを生成する
        HttpUrlConnection httpLibrary = new HttpUrlConnection();

        // The caller passes DELETE; the remaining settings come from the snapshot taken in
        // deleteRequest.
        httpLibrary.method = method;

        // タイムアウト値を設定する
        httpLibrary.connectTimeout = connectionTimeout;
        httpLibrary.readTimeout = readTimeout;

        // Proxyのホスト名とポート番号を設定する
        httpLibrary.proxyHost = proxyName;
        httpLibrary.proxyPort = proxyPort;

        // Proxyのユーザ名とパスワード
        httpLibrary.proxyUsername = proxyUser;
        httpLibrary.proxyPassword = proxyPassword;

        // 認証トークン
        httpLibrary.setHeader("Authorization", "Bearer " + authToken);

        // User-Agent
        if (userAgent != null) {
            // UserAgent is not replaced with empty in deleteRequest, so a null value leaves this
            // header unset.
            httpLibrary.setHeader("User-Agent", userAgent);
        }

        return httpLibrary;
    }

    /**
     * レスポンスから処理結果を取得する。
     * @param response レスポンス
     * @param retryMinInterval Retry-After の最小値
     * @param retryMaxInterval Retry-After の最大値
     * @return 処理結果
     */

    private HashMap<String, Integer> getResult(final HttpResponse response,
            final int retryMinInterval, final int retryMaxInterval) {

        // Only response.statusCode is read here, plus the Retry-After header in delayRetryAttempt;
        // nothing else in the response is used.
        int statusCode = 0;
        // 呼び元に返すマップ
        HashMap<String, Integer> resultMap = new HashMap<String, Integer>();

        // 結果を取得する
        statusCode = response.statusCode;

        // 文言コードと処理条件
        switch (statusCode) {

            // 400, 401, 403, 404, 500, 501 and 503 all give result type 600, which the caller's
            // loop does not retry.
            case 400:
                resultMap.put("commentCode", 51);
                resultMap.put("resultType", 600);
                break;

            case 401:
                resultMap.put("commentCode", 52);
                resultMap.put("resultType", 600);
                break;

            case 403:
                resultMap.put("commentCode", 54);
                resultMap.put("resultType", 600);
                break;

            case 404:
                resultMap.put("commentCode", 55);
                resultMap.put("resultType", 600);
                break;

            // 407 gives result type 203, which also ends the loop without a retry.
            case 407:
                resultMap.put("commentCode", 58);
                resultMap.put("resultType", 203);
                break;

            case 500:
                resultMap.put("commentCode", 75);
                resultMap.put("resultType", 600);
                break;

            case 501:
                resultMap.put("commentCode", 76);
                resultMap.put("resultType", 600);
                break;

            // Only 502 and 504 give the retryable type 201, and they wait here, inside getResult,
            // before the caller checks cancellation and the retry count.
            case 502:
                resultMap.put("commentCode", 77);
                resultMap.put("resultType", 201);
                // リトライ遅延
                delayRetryAttempt(response, retryMaxInterval, retryMinInterval,
                        statusCode);
                break;

            case 503:
                resultMap.put("commentCode", 78);
                resultMap.put("resultType", 600);
                break;

            case 504:
                resultMap.put("commentCode", 79);
                resultMap.put("resultType", 201);
                // リトライ遅延
                delayRetryAttempt(response, retryMaxInterval, retryMinInterval,
                        statusCode);
                break;

            // Statuses 200 to 206 count as success with type 0, each with its own comment code.
            case 200:
                resultMap.put("commentCode", 34);
                resultMap.put("resultType", 0);
                break;
            case 201:
                resultMap.put("commentCode", 35);
                resultMap.put("resultType", 0);
                break;
            case 202:
                resultMap.put("commentCode", 36);
                resultMap.put("resultType", 0);
                break;
            case 203:
                resultMap.put("commentCode", 37);
                resultMap.put("resultType", 0);
                break;
            case 204:
                resultMap.put("commentCode", 38);
                resultMap.put("resultType", 0);
                break;
            case 205:
                resultMap.put("commentCode", 39);
                resultMap.put("resultType", 0);
                break;
            case 206:
                resultMap.put("commentCode", 40);
                resultMap.put("resultType", 0);
                break;
            default:
                // Any other status, such as a 3xx or 405, takes its comment code from
                // CbioResultType and ends with type 202, which is not retried.
                int httpResCommentCode = CbioResultType
                        .getHttpResultCommentCode(statusCode);
                resultMap.put("commentCode", httpResCommentCode);
                resultMap.put("resultType", 202);
                break;
        }

        // Put after the switch so every branch returns the raw status for the event.
        resultMap.put("statusCode", statusCode);

        return resultMap;

    }

    /**
     * リトライ間隔を決めて待機する。
     * @param response レスポンス
     * @param retryMaxInterval Retry-After の最大値
     * @param retryMinInterval Retry-After の最小値
     * @param statusCode HTTPステータスコード
     */
    private void delayRetryAttempt(final HttpResponse response,
            final int retryMaxInterval, final int retryMinInterval,
            final int statusCode) {

        String delayHeader = null;
        int delayResult = 0;

        // A RetryMaxInterval of 0 or more is used as the Retry-After value, and the header is
        // ignored. Only a negative value reads the header, with 30 seconds when the header is
        // absent or not a plain integer, such as an HTTP date.
        int retryAfterTime = retryMaxInterval;

        if (retryMaxInterval < 0) {
            delayHeader = response.getHeader("Retry-After");
            retryAfterTime = retryAfterSeconds(delayHeader);
        }

        // Retry-After の値と最小間隔を比較し、小さい方の秒数だけ待機する
        int waitTime = retryMinInterval;
        // Example: RetryMinInterval 5 with RetryMaxInterval 10 waits 5 s, and with
        // RetryMaxInterval 3 it waits 3 s. A result of zero or less skips the wait.
        if (retryMinInterval > retryAfterTime) {
            waitTime = retryAfterTime;
        }
        CbioLog.outObjectInfo(10, this, "getResult", "DELETE HTTP"
                + statusCode + "_WAIT:" + waitTime + "s");
        // Sleeping one second at a time lets a cancellation be noticed within about a second
        // instead of after the whole wait.
        for (delayResult = 0; delayResult < waitTime; delayResult++) {

            try {
                Thread.sleep(1000);
                if (isCanceled() == true) {
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt marks the operation cancelled through the base class, and the loop
                // goes on to its next one-second step rather than stopping here.
                super.setCanceledTrue();
            }
        }

    }

    /**
     * Deleteを実行する。
     */
    @Override
    public void run() {

        CbioLog.outObjectMethod(3, this, "run");

        HttpDeleteEvent event = null;

        // The measured time covers the whole delete, including retries and retry waits.
        long startTimeMs = System.currentTimeMillis();

        String documentId = "";

        synchronized (this.mParameter) {
            documentId = (String) this.mParameter
                    .get("DocumentId");
        }

        // A null or empty id skips the request entirely, so a listener gets only the closing
        // event.
        if ((documentId != null) && (0 < documentId.length())) {
            // ドキュメント削除
            deleteRequest("DELETEDOCUMENT");
        }

        if (mListener != null) {
            // The closing event has type 1, status 0 and a result code built from CLASS_CODE, 1, 0
            // and 0 whatever the delete did; the outcome is carried only by the earlier event.
            event = new HttpDeleteEvent(
                    1,
                    0,
                    CbioResultType.getResultCode(
                            CLASS_CODE,
                            1,
                            0,
                            0));
            long endTimeMs = System.currentTimeMillis();

            CbioLog.outObjectInfo(10, this, "run", " Delete 処理時間:"
                    + (endTimeMs - startTimeMs) + "ms");

            mListener.deleteNotify(event);
        }
    }

    /**
     * HttpDeleteListener を設定する。
     * @param listener リスナ
     */
    public void setListener(final HttpDeleteListener listener) {
        // A null listener turns notifications off; deleteRequest and run each read this field at
        // the moment they notify.
        mListener = listener;
    }
}
