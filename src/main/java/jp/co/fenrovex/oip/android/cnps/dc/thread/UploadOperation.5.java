package jp.co.fenrovex.oip.android.cnps.dc.thread;

import net.jalvovia.client2.Cancelable;
import net.jalvovia.client2.HttpResponse;
import net.jalvovia.client2.HttpUrlConnection;
import net.jalvovia.client2.UploadProgressListener;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

/**
 * <pre>
 * 通常アップロードの処理を行う。
 * </pre>
 */
public class UploadOperation extends CbioOperation implements HttpPostListener, UploadProgressListener, Cancelable {

    /** 中断フラグ */
    public boolean mBreakFlag;
    /** 総ページ数 */
    public int mTotalPages;
    /** 前回のアップロード済みページ枚数 */
    public int previousURLListCount;
    /** 受付イベント通知リスナー */
    public HttpPostListener mListener = null;
    /** 開始時刻 */
    public long mStart;
    /** パラメータ */
    public HashMap<String, Object> mParameter;

    /**
     * インデックスを取得し、全ページのURLが揃うまで再試行する。
     * @param statusText 取得先のURL
     */
    private void resultGetIndex(String statusText) {
        // Returns before any request and before the try, so no event is posted; mBreakFlag is left
        // untouched here.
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

        // Snapshot of the settings under the map's lock. ReadTimeout, RetryCount,
        // RetryMinInterval, RetryMaxInterval and ProxyPort must be present as Integer, because
        // unboxing a missing value throws.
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
        // ProxyPassword is read but deliberately left out of the log.
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(), "resultGetIndex", "ProxyUser:" + proxyUser);

        // Null proxy settings become empty strings so getAPOHttpLibrary never receives null for
        // them.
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
            // Setting mBreakFlag keeps the final event from being posted on any cancel path.
            mBreakFlag = true;
            return;
        }
        
        HttpUrlConnection httpLibrary = null;
        int result = 0;

        int respWaitTime = 0;
        int intervalCount = 0;
        // A negative RetryCount means retry without limit.
        if (retryCount < 0) {
            retryCount = Integer.MAX_VALUE;
        }
        
        try {
            while (intervalCount <= retryCount) {
                mHttpStatusCode = 0;
                try {
                    if (respWaitTime > 0) {
                        CbioLog.outObjectInfo(10, this, "resultGetIndex", "WAIT:" + respWaitTime + "[ms]");
                        // The first pass has a wait of 0, so the first GET goes out without
                        // sleeping.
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
                    URL scanResourceUrl = new URL(statusText);
                    httpLibrary = getAPOHttpLibrary("GET", "", "", 0,
                            readTimeout, proxyName, proxyPort, proxyUser, proxyPassword, userAgent,
                            true, false, null, 0L, null, null);

                    // HTTPレスポンスを実行して、その結果をHttpResponseに格納
                    HttpResponse response = httpLibrary.execute(scanResourceUrl);
                    // The list holds only the latest response's URLs, so an earlier poll's pages
                    // are not counted twice.
                    urlList.clear();
                    HashMap<String, Integer> rc = getIndexResult(response, respWaitTime,
                            retryMaxInterval, urlList);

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
                            // Listeners are notified only when the page count grew.
                            // previousURLListCount is a field, so it carries over between calls.
                            if (previousURLListCount < urlList.size()) {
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
                                    // Progress resets the retry budget, and the next poll follows
                                    // after 500 ms.
                                    intervalCount = 0;
                                    // 現在のリソースで未取得ページが有る場合は、次のリソース取得を即座に実施
                                    respWaitTime = 500;
                                    continue;
                                }
                            } else {
                                // 新しいページが無い場合は待ち時間を延ばして再取得する
                                intervalCount++;
                                // The wait doubles while no page arrives, for example 500, 1000,
                                // 2000 … 16000, then the 32000 step is capped at 30000. Continuing
                                // skips the break and the retry-count reset at the bottom of the
                                // loop.
                                respWaitTime = respWaitTime * 2;
                                if (respWaitTime > 30000) {
                                    respWaitTime = 30000;
                                }
                                continue;
                            }
                        }
                    }
                    // Reached when the result is not 0, or when all pages are in. Either way
                    // result is not 201, so the loop breaks below.
                    CbioLog.outStaticInfo(11, getClass().getName(), "resultGetIndex",
                            "http result code:" + mHttpStatusCode);
                } catch (UnknownHostException e) {
                    CbioLog.outObjectError(getClass().getName(), "resultGetIndex",
                            "UnknownHostException:" + e.getMessage());
                    mCommentCode = 90;
                    // 201 marks a retryable failure. 200 and 907 end the loop at once.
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
                    // Runs on every pass, including continue and return, so each attempt closes
                    // its own connection.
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
                intervalCount++;
                // With unlimited retries the counter stays at 0. It cannot overflow, and the loop
                // ends only on a non-201 result or a cancel.
                if (retryCount == Integer.MAX_VALUE) {
                    intervalCount = 0;
                }
            } // End of WHILE

            // 再試行回数超過、またはページ数が総ページ数に満たない場合は異常
            if (intervalCount > retryCount || urlList.size() < mTotalPages) {
                // Notified without a null check on mListener. The finally below still runs after
                // this return and posts its own type-1 event unless mBreakFlag is set.
                HttpPostEvent event = new HttpPostEvent(6, CbioResultType
                        .getResultCode(2, 3, mCommentCode, 21), mTotalPages, 0L, 0L, urlList);
                mListener.postNotify(event);
                return;
            }
        } finally {
            if (mListener != null && !mBreakFlag) {
                int statusCode = result;
                // A final 201 is turned into an upload code derived from the last HTTP status.
                // Other results are passed on as they are.
                if (result == 201) {
                    statusCode = HttpResponseChecker.getUploadResponseCode(mHttpStatusCode);
                }
                HttpPostEvent event = new HttpPostEvent(1, CbioResultType
                        .getResultCode(2, 3, mCommentCode, statusCode), mTotalPages, 0L, 0L, urlList);
                mListener.postNotify(event);
            }
        }

        // Elapsed time is measured from mStart, which is set outside this method.
        long tstart = System.currentTimeMillis();
        CbioLog.outObjectInfo(10, this, "postNotify", "Post 処理時間:" + (tstart - mStart) + "ms");
    }
}
