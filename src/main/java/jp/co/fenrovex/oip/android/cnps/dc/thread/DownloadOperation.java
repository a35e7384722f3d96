/*
 * Downloads one page's data over HTTP GET into a local file or a Storage Access Framework
 * document, resuming from the existing length with a Range header, optionally encrypting the
 * bytes, and reporting progress and a final result to an HttpGetListener. run stamps the start
 * time and calls getRequest, which reads its settings from the shared parameter map, finds or
 * creates the target under a Download folder, waits on a CountDownLatch, then sends one request
 * per attempt in a loop. Each response goes to getResult, which maps the HTTP status to a comment
 * code and result type, streams 2xx bodies to storage through getImage, and sleeps through
 * delayRetryAttempt before statuses it marks retryable (result type 201). getRequest sets
 * useSAFFlag and mDocumentFile before getImage reads them, and mBreakFlag, once set by
 * cancellation or interruption, ends the run without a final event. setListener has to be called
 * before run, because some error paths notify mListener without a null check.
 */
package jp.co.fenrovex.oip.android.cnps.dc.thread;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import net.jalvovia.client2.HttpResponse;
import net.jalvovia.client2.HttpUrlConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.data.DownloadData;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpGetEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpGetListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.CountingInputStream;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import jp.co.fenrovex.oip.android.cnps.dc.utility.encryption.EncryptionUtility;
import jp.co.fenrovex.oip.android.cnps.dc.utility.information.EnvironmentUtility;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

/**
 * ダウンロード用通信クラス
 */
public class DownloadOperation extends CbioOperation {

    /** クラスコード */
    public static final int CLASS_CODE = 3;

    /** イベントリスナ */
    public HttpGetListener mListener = null;

    /** パラメータ */
    public final HashMap<String, Object> mParameter;

    /** 保存先ファイル(SAF使用時) */
    public DocumentFile mDocumentFile;

    /** SAF使用フラグ */
    public Boolean useSAFFlag;

    /** スレッド中断要求フラグ */
    public boolean mBreakFlag = false;

    /** DLスレッド開始時刻 */
    public long mStart = 0;

    /**
     * コンストラクタ
     *
     * @param param パラメータ
     */
    public DownloadOperation(HashMap<String, Object> param) {
        super();

        // The map is kept as given, not copied, and getRequest reads it under a lock on this same
        // object; nothing is read here, so the keys only have to be present by the time run
        // executes.
        mParameter = param;
    }

    /**
     * 指定秒間待つ
     *
     * @param response Http レスポンス
     * @param page_count ページ番号
     * @param day_sec_max 秒上限
     * @param day_sec_min 秒下限
     * @param result_code レスポンスコード
     */
    private void delayRetryAttempt(HttpResponse response, int page_count, int day_sec_max, int day_sec_min,
            int result_code) {
        // 秒指定して待つ
        int day_sec = day_sec_max;

        // The wait length is the smaller of day_sec_min and this upper value; a negative
        // day_sec_max hands the upper value to the server's header instead.
        if (day_sec < 0) {
            // Retry-After in seconds is used directly. Any other form, such as an HTTP date,
            // falls back to the 30 s default.
            day_sec = retryAfterSeconds(response.getHeader("Retry-After"));
        }
        // 待ち時間の下限、上限設定
        int sec = day_sec_min;

        // Worked cases: min 5 and max 60 waits 5 s; min 5, max -1 and a header of 2 waits 2 s; a
        // result of 0 or less skips the wait entirely.
        if (day_sec_min > day_sec) {
            sec = day_sec;
        }
        CbioLog.outObjectInfo(
                10, this, "getResult", "page number:" + page_count + " GET HTTP" + result_code
                        + "_WAIT:" + sec + "s");
        // Sleeping one second at a time lets a cancellation end the wait within about a second
        // instead of after the full period.
        for (int i = 0; i < sec; i++) {
            try {
                Thread.sleep(1000);
                if (isCanceled()) {
                    // Setting mBreakFlag makes getRequest return right after getResult, without
                    // sending a final event.
                    this.mBreakFlag = true;
                    break;
                }
            } catch (InterruptedException e) {
                // The interrupt is turned into the operation's canceled state through
                // setCanceledTrue rather than ending the loop here, so the next iteration's
                // isCanceled check is what breaks out.
                super.setCanceledTrue();
            }
        }
    }

    /**
     * http通信ライブラリInstance取得
     *
     * @param method メソッド
     * @param authorizationToken 認証トークン
     * @param connectionTimeout 接続タイムアウト
     * @param readTimeout 読み込みタイムアウト
     * @param startPosition 開始バイト数
     * @param user_agent ユーザーエージェント
     * @param proxy_name Proxyホスト名
     * @param proxy_port Proxyポート
     * @param proxy_user Proxyユーザー名
     * @param proxy_pass Proxyパスワード
     * @return HTTPライブラリーインスタンス
     */
    public static HttpUrlConnection getAPOHttpLibrary(String method, String authorizationToken,
            int connectionTimeout, int readTimeout, long startPosition, String user_agent, String proxy_name,
            int proxy_port, String proxy_user, String proxy_pass) {

        // Builds a configured but not yet executed connection; getRequest calls this once per
        // attempt and always passes an empty token, so it never sends an Authorization header.
        HttpUrlConnection http = new HttpUrlConnection();

        String bear = "Bearer ";

        // The token must be non-null, since isEmpty on a null reference throws
        // NullPointerException.
        if (!authorizationToken.isEmpty()) {
            http.setHeader("Authorization", bear + authorizationToken);
        }

        // Resume support: a startPosition of 4096 yields "Range: bytes=4096-", asking for
        // everything from that offset, while 0 asks for the whole body, which is what getRequest
        // sends after a retry resets its offset.
        if (startPosition > 0) {
            String strStartPosition = String.valueOf(startPosition);
            http.setHeader("Range", "bytes=" + strStartPosition + "-");
        }
        // Asks caches along the way neither to serve nor to store a copy of the response.
        http.setHeader("Cache-Control", "no-cache, no-store");

        if (user_agent != null) {
            http.setHeader("User-Agent", user_agent);
        }
        // Because gzip is accepted, getImage has to check contentEncoding and unzip the body
        // itself.
        http.setHeader("Accept-Encoding", "gzip");

        // Timeouts and proxy values are copied unchanged from the caller; getRequest has already
        // turned null proxy strings into empty ones.
        http.connectTimeout = connectionTimeout;
        http.readTimeout = readTimeout;
        http.proxyHost = proxy_name;
        http.proxyPort = proxy_port;
        http.proxyUsername = proxy_user;
        http.proxyPassword = proxy_pass;
        http.method = method;
        return http;
    }

    /**
     * GETレスポンス処理
     *
     * @param response Http レスポンス
     * @param strFilePath ファイルパス
     * @param encryptionKey 暗号化するキー
     * @param page 対象のページ
     * @param startPosition 開始バイト数
     * @param successCommentCode 正常時のコメントコード
     * @param attemptCount リトライ回数
     * @return 結果Map
     */
    private HashMap<String, Object> getImage(HttpResponse response, String strFilePath,
            String encryptionKey, int page, long startPosition, int successCommentCode, int attemptCount) {

        //ファイル保存
        long totalSize = 0;
        // Starting at startPosition makes progress and the returned downloadSize count bytes
        // already in the file: resuming at 1000 and reading 16384 bytes reports 17384.
        long downloadsize = startPosition;
        int read = 0;
        int commentCode = successCommentCode;
        // 0 means no error was recorded; getRequest retries only when this ends as 201.
        int resultType = 0;
        ContentResolver mContentResolver;
        Context context;
        InputStream in = null;
        CountingInputStream cis = null;
        BufferedOutputStream fos = null;
        OutputStream encos = null;
        // Each 16 KiB read is written, counted and may raise one progress event.
        byte[] buffer = new byte[1024 * 16];
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        EnvironmentUtility ev = new EnvironmentUtility();

        // The ContentResolver is used only in SAF mode, to open mDocumentFile, which getRequest
        // must already have found or created.
        mContentResolver = (ContentResolver) mParameter.get("ContentResolver"); //ContentResolverを取得
        context = (Context) mParameter.get("Context");

        // モード(既存ファイルがある場合は追記する。無い場合は新規作成する。)
        boolean isAppend = true;
        try {
            // For a gzip body the counter sits beneath GZIPInputStream, so downloadsize is later
            // taken from its count rather than from the unzipped read sizes.
            if ("gzip".equals(response.contentEncoding)) {
                cis = new CountingInputStream(response.body);
                in = new GZIPInputStream(cis);
            } else {
                in = response.body;
            }

            // A totalSize of 0 switches from per-chunk progress events to a single event after the
            // stream ends.
            totalSize = response.contentLength;

            if (in == null) {
                // A missing body ends with result 400 and comment 1, which getRequest does not
                // retry.
                resultType = 400;
                commentCode = 1;
            } else {
                if (useSAFFlag) {
                    // As for a plain file, a retry (attemptCount > 0) opens in mode "wt"
                    // (truncate) and a first attempt opens in mode "wa" (append).
                    if (0 < attemptCount) {
                        fos = new BufferedOutputStream(mContentResolver.openOutputStream(mDocumentFile.getUri(), "wt"));
                    } else {
                        fos = new BufferedOutputStream(mContentResolver.openOutputStream(mDocumentFile.getUri(), "wa"));
                    }
                } else {
                    File file = new File(strFilePath);

                    // attemptCount above 0 arrives only on a retry with a finite retry count,
                    // after getRequest has reset the offset to 0, so the file is rewritten from
                    // its start; a first attempt appends to what the Range request continues.
                    if (0 < attemptCount) {
                        fos = new BufferedOutputStream(new FileOutputStream(file, false));   // 新規作成
                    } else {
                        fos = new BufferedOutputStream(new FileOutputStream(file, isAppend));   // 既存ファイルに追記
                    }
                }
                // A non-empty key sends every write through a cipher stream wrapped around fos; an
                // empty key takes the plain branch below.
                if (encryptionKey.length() != 0) {
                    EncryptionUtility encUtil = new EncryptionUtility();
                    encos = encUtil.getCipherOutputStream(fos, encryptionKey);
                    if (encos != null) {
                        try {
                            while (true) {
                                try {
                                    // A read failure here is handled on the spot as comment 93
                                    // with result 201, so getRequest retries it; in the plain
                                    // branch the same failure falls to the outer IOException
                                    // handler instead.
                                    read = in.read(buffer);
                                } catch (IOException e) {
                                    CbioLog.outObjectError(getClass().getName(), "getImage", "IOException_1:" + e.getMessage());
                                    commentCode = 93;
                                    resultType = 201;
                                    break;
                                }
                                if (read == -1) {
                                    break;
                                }
                                // A cancellation is checked before the free-space test and the
                                // write, so the chunk just read is dropped rather than written.
                                if (isCanceled()) {
                                    mBreakFlag = true;
                                }
                                if (mBreakFlag) {
                                    break;
                                }
                                // Free space is checked before every write; at 65536 bytes or less
                                // the loop stops with result 501 and comment 93, leaving the
                                // partly written file in place.
                                long availableSize = ev.getInternalFreeSpace();      // ディスク空き容量 GETファイル保存前に確認する
                                if (!mBreakFlag && (availableSize <= 65536L)) {
                                    commentCode = 93;
                                    resultType = 501;
                                    break;
                                }
                                // read may return 0 without reaching the end, so only positive
                                // counts are written and counted.
                                if (!mBreakFlag && (read > 0)) {
                                    encos.write(buffer, 0, read);
                                    if (cis != null) {
                                        downloadsize = startPosition + cis.getByteCount();
                                    } else {
                                        downloadsize += read;
                                    }
                                    try {
                                        // Pauses 1 ms per chunk; an interrupt during the pause
                                        // stops the download through mBreakFlag.
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                        mBreakFlag = true;
                                    }

                                    if (isCanceled()) {
                                        mBreakFlag = true;
                                    }

                                    if (mListener != null) {
                                        // Progress goes out only when the length is known and no
                                        // stop is pending, as event type 0 built from the success
                                        // comment code with result 0.
                                        if ((totalSize != 0) && (mBreakFlag == false)) {
                                            HttpGetEvent httpGetEvent = new HttpGetEvent(0, CbioResultType.getResultCode(CLASS_CODE,
                                                    1, commentCode, 0),
                                                    page, downloadsize, totalSize, strFilePath);
                                            mListener.getNotify(httpGetEvent);
                                        }
                                    }
                                }
                            }
                            // Streams are closed here on a normal end and set to null, so the
                            // finally block does not close them a second time.
                            encos.flush();  // フラッシュ
                            encos.close();
                            encos = null;
                            fos.close();
                            fos = null;
                        } catch (Throwable e) {
                            CbioLog.outObjectError(getClass().getName(), "getImage", "Throwable_1:" + e.getMessage());
                            // A later failure, such as a flush or close error, becomes 906 with
                            // comment 1 only when nothing was recorded, so an earlier 501 or 201
                            // is kept.
                            if (resultType == 0) {
                                resultType = 906;
                                commentCode = 1;
                            }
                        }
                    } else {
                        // With no cipher stream nothing is written, and result 400 with comment 1
                        // is not retried.
                        resultType = 400;
                        commentCode = 1;
                    }
                } else {
                    // The first read happens before the loop so the while condition can test for
                    // -1; failures from read or write leave through the outer IOException handler.
                    read = in.read(buffer);
                    while (read != -1) {
                        if (isCanceled()) {
                            mBreakFlag = true;
                        }
                        // Same rule as the encrypted branch: 65536 bytes free or less stops with
                        // result 501.
                        long availableSize = ev.getInternalFreeSpace();      // ディスク空き容量　GETファイル保存前に確認する
                        if (!mBreakFlag && (availableSize <= 65536L)) {
                            commentCode = 93;
                            resultType = 501;
                            break;
                        }
                        if (!mBreakFlag && (read > 0)) {
                            fos.write(buffer, 0, read);
                            if (cis != null) {
                                downloadsize = startPosition + cis.getByteCount();
                            } else {
                                downloadsize += read;
                            }
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                mBreakFlag = true;
                            }

                            if (isCanceled()) {
                                mBreakFlag = true;
                            }

                            if (mListener != null) {
                                if ((totalSize != 0) && (mBreakFlag == false)) {
                                    HttpGetEvent httpGetEvent = new HttpGetEvent(0, CbioResultType.getResultCode(CLASS_CODE,
                                            1, commentCode, 0),
                                            page, downloadsize, totalSize, strFilePath);
                                    mListener.getNotify(httpGetEvent);
                                }
                            }
                        }
                        // Tested after the write so a cancellation noticed during the pause stops
                        // before the next read.
                        if (mBreakFlag) {
                            break;
                        }
                        read = in.read(buffer);
                    }
                    fos.flush();  // フラッシュ
                    fos.close();
                    fos = null;
                }
                in.close();
                in = null;
            }
        } catch (IOException e) {
            // Free space is compared with the whole expected size: totalSize 5,000,000 with
            // 4,000,000 bytes free gives 501; otherwise 200, which getRequest does not retry.
            CbioLog.outObjectError(getClass().getName(), "getImage", "IOException_2:" + e.getMessage());

            long availableSize = ev.getInternalFreeSpace();
            if (totalSize >= availableSize) {
                resultType = 501;
            } else {
                resultType = 200;
            }
            commentCode = 93;
        } catch (Throwable e) {
            CbioLog.outObjectError(getClass().getName(), "getImage", "Throwable_2:" + e.getMessage());
            // Any other failure is reported as result 200 with comment 94, also without a retry.
            resultType = 200;
            commentCode = 94;
        } finally {
            // Whatever is still open is closed in order cipher stream, file stream, body, counter;
            // close errors are ignored so the codes set above stand.
            try {
                if (encos != null) {
                    encos.flush();  // フラッシュ
                    encos.close();
                }
            } catch (IOException e1) {
            }
            try {
                if (fos != null) {
                    fos.flush();  // フラッシュ
                    fos.close();
                }
            } catch (IOException e1) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (cis != null) {
                    cis.close();
                }
            } catch (IOException e) {
            }
        }

        if (mListener != null) {
            // With an unknown length one event goes out after the transfer, carrying the result
            // type and using downloadsize as both current and total; it is skipped when the
            // download was stopped.
            if ((totalSize == 0) && (mBreakFlag == false)) {
                HttpGetEvent httpGetEvent = new HttpGetEvent(0, CbioResultType.getResultCode(CLASS_CODE,
                        1, commentCode, resultType),
                        page, downloadsize, downloadsize, strFilePath);
                mListener.getNotify(httpGetEvent);
            }
        }
        // getRequest reads these keys, and downloadSize becomes its offset for the next attempt.
        mHashMap.put("commentCode", commentCode);
        mHashMap.put("resultType", resultType);
        mHashMap.put("downloadSize", downloadsize);
        return mHashMap;
    }

    /**
     * ダウンロード処理
     */
    private void getRequest() {

        // Runs the whole download for one page: it reads its settings, prepares the target, waits
        // on the latch, retries as getResult and the exception handlers direct, and sends exactly
        // one final event unless it was stopped or returned early.
        String strDownloadDataPath;
        String strFileNamePrefix;
        String strFileName;
        String strAuthorizationToken;
        int nConnectionTimeout = 0;
        int nReadTimeout = 0;
        int nRetryCountParam = 0;
        int nRetryMinSec = 0;
        int nRetryMaxSec = 0;
        String strUserAgent;
        String strProxyName;
        int nProxyPort;
        String strProxyUser;
        String strProxyPass;
        String encryptionKey;
        long length = 0;
        String strFilePath = "";
        DocumentFile rootDir = null;
        Context context;

        // Cancellation before or after the first log line returns quietly, with no event.
        if (isCanceled()) {
            return;
        }
        CbioLog.outObjectMethod(3, this, "getRequest");
        if (isCanceled()) {
            return;
        }

        int commentCode = 0;
        int result_code = 0;

        int nPage = 0;
        DownloadData mDownloadData = null;
        CountDownLatch mCountDownLatch;
        // All reads from the shared map happen under its lock; every key must be present with the
        // expected type, since a missing Integer fails on unboxing and a wrong type fails on the
        // cast.
        synchronized (mParameter) {

            // パラメータから情報を取得
            nPage = (Integer) mParameter.get("PageNumber");
            mDownloadData = (DownloadData) mParameter.get("PageInfo");
            nConnectionTimeout = (Integer) mParameter.get("ConnectionTimeout");
            nReadTimeout = (Integer) mParameter.get("ReadTimeout");
            nRetryCountParam = (Integer) mParameter.get("RetryCount");
            nRetryMinSec = (Integer) mParameter.get("RetryMinInterval");
            nRetryMaxSec = (Integer) mParameter.get("RetryMaxInterval");
            strAuthorizationToken = (String) mParameter.get("AuthorizationToken");
            strDownloadDataPath = (String) mParameter.get("DownloadDataPath");
            strUserAgent = (String) mParameter.get("UserAgent");
            strProxyName = (String) mParameter.get("ProxyName");
            nProxyPort = (Integer) mParameter.get("ProxyPort");
            strProxyUser = (String) mParameter.get("ProxyUser");
            strProxyPass = (String) mParameter.get("ProxyPassword");
            encryptionKey = (String) mParameter.get("EncryptionKey");
            strFileNamePrefix = (String) mParameter.get("FileNamePrefix");
            // The file name is prefix plus page number: prefix "page_" and page 3 give
            // "page_3.dat".
            strFileName = strFileNamePrefix + nPage + ".dat";
            mCountDownLatch = (CountDownLatch) mParameter.get("Latch");
            context = (Context) mParameter.get("Context");
            useSAFFlag = (Boolean) mParameter.get("UseSAFFlag");
            // In SAF mode the target lives in a "Download" folder under the tree URI; otherwise in
            // a "Download" subdirectory of DownloadDataPath.
            if (useSAFFlag) {
                Uri baseFolderUri = (Uri) mParameter.get("DownloadBaseFolderURI");
                // Locking on the shared Uri object serializes the find-or-create of the Download
                // folder among operations that hold the same instance, so two of them do not both
                // find it missing and create it.
                synchronized (baseFolderUri) {
                    try {
                        // ストレージのルートパスを取得
                        DocumentFile treeDir = DocumentFile.fromTreeUri(context, baseFolderUri);
                        // An existing entry named Download that is not a directory leads to a new
                        // directory being created.
                        rootDir = treeDir.findFile("Download");
                        if ((rootDir == null) || (!rootDir.isDirectory())) {
                            rootDir = DocumentFile.fromTreeUri(context, baseFolderUri).createDirectory("Download");
                        }
                    } catch (UnsupportedOperationException uoE) {
                        // RootDirは作成されていない=エラーとする
                        rootDir = null;
                        CbioLog.outObjectError(getClass().getName(), "getRequest", "UnsupportedOperationxception:" + uoE.getMessage());
                    } finally {
                        // ルートフォルダが得られなければ例外の有無に関わらずエラーを通知して終了する
                        if (rootDir == null) {
                            // Without a root folder the run ends at once with event type 1,
                            // comment 22 and result 400; mListener is used here without a null
                            // check.
                            HttpGetEvent httpGetEvent = new HttpGetEvent(1,
                                    CbioResultType.getResultCode(CLASS_CODE, 0, 22, 400),
                                    nPage, 0, 0, "");
                            long t = System.currentTimeMillis();
                            CbioLog.outObjectInfo(
                                    10, this, "getRequest", "page number:" + nPage + " Get 処理時間:" + (t - mStart) + "ms");
                            mListener.getNotify(httpGetEvent);
                            return;
                        }
                    }

                }
            } else {
                File rootDirectory = new File(strDownloadDataPath + "/" + "Download");
                if (!rootDirectory.exists()) {
                    // The result of mkdir is not checked; a missing directory only shows up later
                    // when getImage fails to open the file.
                    rootDirectory.mkdir();
                }
                // strFilePath is set only in plain mode; in SAF mode it stays empty until the
                // document's Uri replaces it below.
                strFilePath = new File(strDownloadDataPath + "/" + "Download", strFileName).getPath();
            }
        }

        try {
            // Waits up to 60 s on the latch from the parameters before reading the page URL; a
            // timeout ends the run with event type 1, comment 21 and result 400.
            if (!mCountDownLatch.await(
                    60, TimeUnit.SECONDS)) {
                HttpGetEvent httpGetEvent = new HttpGetEvent(1,
                        CbioResultType.getResultCode(CLASS_CODE, 1, 21, 400),
                        nPage,
                        0,
                        0,
                        strFilePath);
                CbioLog.outStaticInfo(
                        0,
                        "DownloadOperation",
                        "getRequest",
                        "page number:" + nPage + " , Timeout occured while waiting to get urllist");
                mListener.getNotify(httpGetEvent);
                return;
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the run with no event; it is only logged when no
            // stop was requested.
            if ((mListener != null) && (mBreakFlag == false) && (isCanceled() == false)) {
                CbioLog.outObjectInfo(0, this, "getRequest",
                        "page number:" + nPage + " , InterruptedException was thrown while waiting to get urllist");
            }
            return;
        }

        // Each setting is logged at level 2; the proxy password is the one value left out.
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "PageNumber:" + nPage);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "DownloadFileUrl:" + mDownloadData.getUrl());
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "ConnectionTimeout:" + nConnectionTimeout);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "ReadTimeout:" + nReadTimeout);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "RetryCount:" + nRetryCountParam);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "RetryMinInterval:" + nRetryMinSec);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "RetryMaxInterval:" + nRetryMaxSec);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "FilePath:" + strFilePath);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "UserAgent:" + strUserAgent);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "ProxyName:" + strProxyName);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "ProxyPort:" + nProxyPort);
        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                "ProxyUser:" + strProxyUser);

        // 引数チェック
        if (null == strProxyName) {
            // Null proxy values become empty strings before they reach the connection.
            strProxyName = "";
        }
        if (null == strProxyUser) {
            strProxyUser = "";
        }
        if (null == strProxyPass) {
            strProxyPass = "";
        }

        if (isCanceled()) {
            return;
        }

        String filePath = strFilePath;

        // 既にファイルに値があるときはそのファイルに追記するため

        if (useSAFFlag) {
            // An existing document's length becomes the resume offset; otherwise an empty document
            // is created and the offset is 0.
            if (rootDir != null) {
                Uri uri = Uri.parse(filePath);
                context.grantUriPermission(context.getPackageName(), uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                mDocumentFile = rootDir.findFile(strFileName);
                if ((mDocumentFile != null) && mDocumentFile.exists() && mDocumentFile.isFile()) {
                    length = mDocumentFile.length();
                } else {
                    length = 0;
                    mDocumentFile = rootDir.createFile("application/octet-stream", strFileName);
                }
                // From here on filePath is the document's Uri string, and it is what events
                // report.
                filePath = mDocumentFile.getUri().toString();
            }
        } else {
            File ff = new File(filePath);

            if (ff.exists()) {
                // An existing plain file's length becomes the resume offset, so a file of 8192
                // bytes leads to "Range: bytes=8192-".
                length = ff.length();
            }
        }

        String strExecute = "execute url:";

        CbioLog.outStaticInfo(
                2,
                DownloadOperation.class.getName(),
                "getRequest",
                strExecute + mDownloadData.getUrl());

        // 無限の場合は最大値を代入
        int nRetryCount = nRetryCountParam;

        // A negative RetryCount means unlimited retries, marked by Integer.MAX_VALUE.
        if (nRetryCount < 0) {
            nRetryCount = Integer.MAX_VALUE;
        }

        // day_attempt counts retries and reaches getImage as attemptCount; mStatusCode keeps the
        // last HTTP status for the final event.
        int day_attempt = 0;
        int mStatusCode = 0;

        // Each pass makes one request on a fresh connection and ends either in a retry or in the
        // final event after the loop.
        while (true) {
            // 中断要求時は通知せずに終了する
            if (isCanceled()) {
                this.mBreakFlag = true;
                return;
            }
            HttpUrlConnection httpURLConnection = null;
            mStatusCode = 0;
            try {
                try {

                    httpURLConnection = getAPOHttpLibrary(
                            "GET",
                            "",
                            nConnectionTimeout,
                            nReadTimeout,
                            length,
                            strUserAgent,
                            strProxyName,
                            nProxyPort,
                            strProxyUser,
                            strProxyPass);

                    // Cancellations here and after execute return before any result is recorded,
                    // so no event is sent.
                    if (isCanceled()) {
                        this.mBreakFlag = true;
                        return;
                    }
                    HttpResponse response = httpURLConnection.execute(new URL(mDownloadData.getUrl()));

                    if (isCanceled()) {
                        this.mBreakFlag = true;
                        return;
                    }

                    // getResult may sleep for the retry delay before it returns, and for 2xx it
                    // has already written the body.
                    HashMap<String, Object> mHashMap = getResult(response, filePath,
                            encryptionKey, nPage, length, day_attempt, nRetryMinSec, nRetryMaxSec);

                    // A stop during the transfer or the delay ends the run without a final event.
                    if (mBreakFlag == true) {
                        // 処理中断
                        return;
                    }
                    if (mHashMap.containsKey("statusCode")) {
                        // The status is kept so that running out of retries can be reported from
                        // the last HTTP code.
                        mStatusCode = (int) mHashMap.get("statusCode");
                    }
                    if (mHashMap.containsKey("commentCode")) {
                        commentCode = (int) mHashMap.get("commentCode");
                    }

                    if (mHashMap.containsKey("resultType")) {
                        result_code = (int) mHashMap.get("resultType");
                        // A successful transfer resets the retry counter; the loop then ends
                        // because the result is not 201.
                        if (result_code == 0) {
                            day_attempt = 0;
                        }
                    }

                    if (mHashMap.containsKey("downloadSize")) {
                        // The returned size becomes the next offset, though a retryable result
                        // resets it to 0 below.
                        length = (long) mHashMap.get("downloadSize");
                    }

                    CbioLog.outStaticInfo(11, getClass().getName(), "getRequest", "pageNumber " + nPage + " http result code:" + mStatusCode);
                } catch (UnknownHostException e) {
                    // An unknown host is not retried: comment 90, result 200.
                    CbioLog.outObjectError(getClass().getName(), "getRequest", "UnknownHostException:" + e.getMessage());
                    commentCode = 90;
                    result_code = 200;
                } catch (SocketTimeoutException e) {
                    CbioLog.outObjectError(getClass().getName(), "getRequest", "SocketTimeoutException:" + e.getMessage());
                    // A socket timeout is retried: comment 92, result 201.
                    commentCode = 92;
                    result_code = 201;
                } catch (IOException e) {
                    CbioLog.outObjectError(getClass().getName(), "getRequest", "IOException:" + e.getMessage());
                    commentCode = 93;
                    // HttpResponseChecker decides whether other I/O failures are retried; a
                    // non-retryable InterruptedIOException also sets mBreakFlag, which suppresses
                    // the final event.
                    if (HttpResponseChecker.isRequestRetry(e)) {
                        result_code = 201;
                    } else {
                        if (e instanceof InterruptedIOException) {
                            this.mBreakFlag = true;
                        }
                        result_code = 200;
                    }
                } catch (Throwable e) {
                    CbioLog.outObjectError(getClass().getName(), "getRequest", "Throwable:" + e.getMessage());
                    commentCode = 94;
                    result_code = 200;
                } finally {
                    if (httpURLConnection != null) {
                        // The connection is closed after every attempt, whatever the outcome.
                        httpURLConnection.disconnect();
                    }
                }
            } catch (RuntimeException | Error re) {
                // 予期しない例外時も結果を通知してから再送出する
                if ((mListener != null) && (mBreakFlag == false)) {
                    // The inner catch of Throwable already covers the request itself, so only
                    // errors thrown by the handlers or by disconnect reach here; they are reported
                    // with the codes gathered so far and then rethrown.
                    int notifyResult = result_code;
                    if (notifyResult == 201) {
                        notifyResult = HttpResponseChecker.getDownloadResponseCode(mStatusCode);
                    }
                    HttpGetEvent httpGetEvent = new HttpGetEvent(1, CbioResultType.getResultCode(CLASS_CODE,
                            0, commentCode, notifyResult), nPage, 0, length, filePath);
                    long t = System.currentTimeMillis();
                    CbioLog.outObjectInfo(
                            10, this, "getRequest", "page number:" + nPage + " Get 処理時間:" + (t - mStart) + "ms");

                    mListener.getNotify(httpGetEvent);
                }
                throw re;
            }

            // Retry rule: with RetryCount 2 the next attempt numbers 1 and 2 are allowed, a third
            // 201 gives 3, which exceeds 2, so three requests are made in all; RetryCount 0 allows
            // one request, and in unlimited mode the number stays 0.
            if (result_code == 201) {
                int nextAttempt;
                if (nRetryCount == Integer.MAX_VALUE) {
                    nextAttempt = 0; // 永久リトライの場合は回数を数えない
                } else {
                    nextAttempt = day_attempt + 1;
                }
                // Every retryable outcome drops the offset to 0, so the next request has no Range
                // header and fetches the whole body again.
                length = 0;
                if (nextAttempt <= nRetryCount) {
                    // リトライする
                    day_attempt = nextAttempt;
                    continue;
                }
            }
            // Any result other than 201, and 201 with no retries left, ends the loop.
            break;
        }

        if ((mListener != null) && (mBreakFlag == false)) {
            int notifyResult = result_code;
            // Result 201 here means retries ran out, so the code is derived from the last HTTP
            // status; mStatusCode is 0 when the last attempt threw before a response arrived.
            if (notifyResult == 201) {
                notifyResult = HttpResponseChecker.getDownloadResponseCode(mStatusCode);
            }
            HttpGetEvent httpGetEvent = new HttpGetEvent(1, CbioResultType.getResultCode(CLASS_CODE,
                    0, commentCode, notifyResult), nPage, 0, length, filePath);
            long t = System.currentTimeMillis();
            CbioLog.outObjectInfo(
                    10, this, "getRequest", "page number:" + nPage + " Get 処理時間:" + (t - mStart) + "ms");

            mListener.getNotify(httpGetEvent);

        }
    }

    /**
     * HTTPステータスコードに応じた結果Mapを作成する
     *
     * @param response Http レスポンス
     * @param strFilePath ファイルパス
     * @param encryptionKey 暗号化するキー
     * @param page 対象のページ
     * @param length 開始バイト数
     * @param attemptCount リトライ回数
     * @param day_sec_min 待ち時間の下限
     * @param day_sec_max 待ち時間の上限
     * @return 結果Map
     */
    private HashMap<String, Object> getResult(HttpResponse response, String strFilePath,
            String encryptionKey, int page, long length, int attemptCount, int day_sec_min,
            int day_sec_max) {

        // Maps the HTTP status to a result map; only 200 to 206 read the body, and every retryable
        // status waits in this thread before returning.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();

        int commentCode = 0;
        int stateCode = response.statusCode;
        switch (stateCode) {
            case 200:
                // 200 to 206 each pass their own success comment code, from 34 for 200 up to 40
                // for 206, which getImage puts in its progress events.
                mHashMap = getImage(response, strFilePath, encryptionKey, page, length, 34, attemptCount);
                break;
            case 201:
                mHashMap = getImage(response, strFilePath, encryptionKey, page, length, 35, attemptCount);
                break;
            case 202:
                mHashMap = getImage(response, strFilePath, encryptionKey, page, length, 36, attemptCount);
                break;
            case 203:
                mHashMap = getImage(response, strFilePath, encryptionKey, page, length, 37, attemptCount);
                break;
            case 204:
                mHashMap = getImage(response, strFilePath, encryptionKey, page, length, 38, attemptCount);
                break;
            case 205:
                mHashMap = getImage(response, strFilePath, encryptionKey, page, length, 39, attemptCount);
                break;
            case 206:
                mHashMap = getImage(response, strFilePath, encryptionKey, page, length, 40, attemptCount);
                break;
            case 400:
                commentCode = 51;
                mHashMap.put("commentCode", commentCode);
                // Result 201 marks this status as retryable, and delayRetryAttempt sleeps before
                // getRequest sends the next request; the other 4xx and 5xx cases with 201 work the
                // same way.
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 401:
                commentCode = 52;
                mHashMap.put("commentCode", commentCode);
                // 401 gives result 100 with no delay and no retry.
                mHashMap.put("resultType", 100);
                break;
            case 403:
                commentCode = 54;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 404:
                commentCode = 55;
                mHashMap.put("commentCode", commentCode);
                // 404 gives result 400 with no retry.
                mHashMap.put("resultType", 400);
                break;
            case 405:
                commentCode = 56;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 406:
                commentCode = 57;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 407:
                commentCode = 58;
                mHashMap.put("commentCode", commentCode);
                // 407 gives result 203 with no retry.
                mHashMap.put("resultType", 203);
                break;
            case 408:
                commentCode = 59;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 409:
                commentCode = 60;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 410:
                commentCode = 61;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);

                break;
            case 411:
                commentCode = 62;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 412:
                commentCode = 63;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 413:
                commentCode = 64;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 414:
                commentCode = 65;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 415:
                commentCode = 66;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 416:
                commentCode = 67;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 417:
                commentCode = 68;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 422:
                commentCode = 71;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 423:
                commentCode = 72;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 424:
                commentCode = 73;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 419:
                commentCode = 69;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 420:
                commentCode = 70;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 500:
                commentCode = 75;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 501:
                commentCode = 76;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 502:
                commentCode = 77;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 503:
                commentCode = 78;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 504:
                commentCode = 79;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 505:
                commentCode = 80;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);
                break;
            case 507:
                commentCode = 81;
                mHashMap.put("commentCode", commentCode);
                mHashMap.put("resultType", 201);
                delayRetryAttempt(response, page, day_sec_max, day_sec_min, stateCode);

                break;
            default:
                // Any status not listed, such as a 3xx, 418 or 506, gives result 202 with a
                // comment code chosen by CbioResultType, and is not retried.
                mHashMap.put("commentCode", CbioResultType.getHttpResultCommentCode(stateCode));
                mHashMap.put("resultType", 202);
                break;
        }

        // The status is added in every case, including after getImage, so getRequest can always
        // read it.
        mHashMap.put("statusCode", stateCode);

        return mHashMap;
    }

    @Override
    public void run() {

        // デバッグログ
        CbioLog.outObjectMethod(3, this, "run");
        // The start time is taken before getRequest, so the logged processing times include the
        // latch wait and any retry delays.
        mStart = System.currentTimeMillis();
        getRequest();
    }

    /**
     * リスナー設定
     *
     * @param listener リスナー
     */
    public void setListener(HttpGetListener listener) {
        // Must be set before run, because the SAF-folder and latch-timeout error paths notify the
        // listener without a null check.
        mListener = listener;
    }
}
