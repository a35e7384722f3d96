/*
 * Wraps a document conversion service behind a settings-driven lifecycle. initialize parses and
 * clamps the settings; upload submits one UploadOperation to the "Post" queue of
 * CbioOperationManager; download(page) submits one DownloadOperation per page to the "Get" queue;
 * terminate cancels work and blocks on a DeleteOperation. Worker results come back through
 * getNotify, postNotify and deleteNotify, which update shared state and forward to the app
 * listeners. That state is the per-page maps (page numbers from 1, key 0 of mFutureMap reserved
 * for the upload) guarded by mLock, the mPostStatus state machine and mInternalResult, which gates
 * most methods. Callers must call initialize, then upload, then wait for the upload end before
 * calling download; after terminate the converter cannot be initialized again.
 */
package jp.co.fenrovex.oip.android.cnps.dc.common;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.SparseArray;

import androidx.documentfile.provider.DocumentFile;

import document.timeout.TimeoutTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.data.DownloadData;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpDeleteEvent;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpGetEvent;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.listener.DownloadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.listener.UploadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.thread.DeleteOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.DownloadOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.UploadOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpDeleteListener;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpGetListener;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperationManager;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperationManagerListener;

/**
 * This is the libraries interface class.<br>
 * ドキュメントコンバータライブラリーインターフェイスクラス.
 */
public class DocumentConverter implements HttpGetListener,
        HttpPostListener, HttpDeleteListener, CbioOperationManagerListener {
    /**
     * Gives the time part of the download file name prefix, e.g. 14:05:09 gives "_140509_".
     * initialize and upload both format the current Date with this one static instance.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat("_HHmmss_");

    /**
     * Server name.<br>
     * サーバーネーム.
     */
    public String mServerName;

    /**
     * The timeout value for connection.<br>
     * コネクション接続タイムアウト.
     */
    public int mConnectionTimeout = 0;

    /**
     * Retry count.<br>
	 * リトライカウント数.
     */
    public int mRetryCount = 0;

    /**
     * Retry minimum interval.<br>
     * リトライ最小インターバル.
     */
    public int mRetryMinInterval = 0;

    /**
     * Retry maximum interval.<br>
     * リトライ最大インターバル.
     */
    public int mRetryMaxInterval = 0;

    /**
     * The timeout value for read.<br>
     * コネクションタイムアウト(READ).
     */
    public int mReadTimeout = 0;

    /**
     * Upload document file path.<br>
     * 送信アップロード文書ファイルパス.
     */
    public String mUploadDocumentFilePath;

    /**
     * Upload document type.<br>
     * 送信アップロード文書タイプ.
     */
    public int mUploadDocumentType;

    /**
     * Encryption key.<br>
     * 暗号化鍵.
     */
    public String mEncryptionKey;

    /**
     * The access token name for HTTP request.<br>
     * HTTPリクエストのアクセストークン名.
     */
    public String mAuthorizationToken;

    /**
     * The path to store download image file.<br>
     * ダウンロードデータ保存先.
     */
    public String mDownloadDataPath;

    /**
     * The maximum number of connection.<br>
     * コネクション最大数.
     */
    public int mMaxConnectionCount;

    /**
     * Proxy name.<br>
     * プロキシー名.
     */
    public String mProxyName;

    /**
     * Proxy port number.<br>
     * プロキシーポート番号.
     */
    public int mProxyPort = 0;

    /**
     * Proxy user name.<br>
     * プロキシーユーザー名.
     */
    public String mProxyUser;

    /**
     * Proxy password.<br>
     * プロキシーパスワード.
     */
    public String mProxyPassword;

    /**
     * The page count uploaded document.<br>
     * PageCount upload Document.
     */
    public int mPageCount = 0;

    /**
     * Field to store download data for each page.<br>
     * ダウンロード保持クラス(ダウンロード状態 0:未ダウンロード/1:ダウンロード中/2:ダウンロード完了).
     */
    public SparseArray<DownloadData> mDownloadStatusMap = new SparseArray<DownloadData>();

    /**
     * Field to store latch.<br>
     * アップロードシーケンス制御用ステータス.
     */
    public SparseArray<CountDownLatch> mDounloadLatchMap = new SparseArray<CountDownLatch>();

    /**
     * Field to store operation.<br>
     * Operationを保持する.
     */
    public SparseArray<Future<?>> mFutureMap = new SparseArray<Future<?>>();

    /**
     * Field to store state.<br>
     * 状態保持クラス.
     * 0:アップロード前 / 1:アップロード中 / 2:アップロード完了 / 3:URL取得中断(再開待ち) / 4:アップロードキャンセル
     */
    public int mPostStatus = 0;

    /**
     * State (false: to be set).<br>
     * 通知済み状態(false:設定/true:設定済み).
     */
    public boolean mIsNotified;

    /**
     * Print Ticket.<br>
     * 変換チケット.
     */
    public String mPrintTicket;

    /**
     * ConvertJobId.<br>
     * ConvertJobId.
     */
    public String mConvertJobId = "";

    /**
     * DocumentId.<br>
     * DocumentId.
     */
    public String mDocumentId = "";

    /**
     * Holds the bytes still to come for each page, computed as totalBytes - bytes in
     * downloadProgress (e.g. 300 of 1000 bytes leaves 700). initialize recreates it; terminate
     * clears it and sets it to null.
     */
    public SparseArray<Long> mDownloadLastSizeList = new SparseArray<Long>();

    /**
     * File name prefix.<br>
     * File name prefix.
     */
    public String mFileNamePrefix;

    /**
     * Object for synchronous processing.<br>
     * 同期処理用オブジェクト.
     */
    public final Object mLock = new Object();

    /**
     * User agent head.<br>
     * User-Agentヘッダ.
     */
    public String mUserAgent;

    /**
     * Class code.<br>
     * クラスコード.
     */
    public int mClassCode = 0;

    /**
     * Comment code.<br>
     * コメントコード.
     */
    public int mCommentCode = 0;

    // 内部結果値(0のときのみ各メソッドが使用可能)
    public int mInternalResult = 904;

    // DeleteDocumentIDの結果保存
    public int mDeleteDocumentIdStatus = 1001;

    // DeleteFuture
    public Future<?> mDeleteFuture = null;

    // HTTP リクエストタイムアウト
    public final int mConstReadTimeout = 0;

    // タイムアウトタイマー
    public TimeoutTimer mTimeoutTimer = null;

    // SAF使用フラグ
    public Boolean mUseSAFFlag;

    // アップロードデータ保持用URI
    public Uri mUploadDocumentUri;

    // ContentResolver
    public ContentResolver mContentResolver;

    // アプリケーションコンテキスト
    public Context mApplicationContext;

    // 実行中のアップロード処理
    public UploadOperation currentUploadOperation = null;

    // ダウンロード通知リスナー
    public DownloadInterface mDownloadListener;

    // アップロード通知リスナー
    public UploadInterface mUploadListener;

    // タイムアウトタイマー処理クラス
    public class TimeoutTimer extends Timer {
        /**
         * Set once by the constructor. No shown code reads it, but the TimeoutTask gets the timer
         * object itself and can reach it through that reference.
         */
        public final boolean isDelete;

        /** タイマーを起動したコンバータ. */
        public DocumentConverter converter;

        /**
         * コンストラクタ.
         *
         * @param isDelete 削除処理用タイマーか(true:削除/false:アップロード・ダウンロード)
         */
        public TimeoutTimer(boolean isDelete) {
            // The timer starts counting the moment it is constructed, so callers create one only
            // at the point where a timeout should begin.
            CbioLog.outObjectMethod(3, this, "TimeoutTimer", "タイムアウトタイマーの開始");
            this.isDelete = isDelete;
            // Schedules a single TimeoutTask to run after 1,200,000 ms (20 minutes). It receives
            // this timer and DocumentConverter.this, the enclosing converter that an inner-class
            // instance is always bound to. Cancelling the timer before then discards the task.
            schedule(new TimeoutTask(this, DocumentConverter.this), 1200000);
        }

        /**
         * タイマー停止.<br>
         *
         */
        @Override
        public void cancel() {
            CbioLog.outObjectMethod(3, this, "cancel", "タイムアウトタイマーの停止");
            // Timer.cancel also ends the timer thread, and a cancelled Timer cannot schedule
            // again. That is why every caller drops its reference after cancelling and builds a
            // new TimeoutTimer when it needs one.
            super.cancel();
        }

    }

    /**
     * Constructor.<br>
     * コンストラクタ.
     */
    public DocumentConverter() {
        // Only the log level is set here; all connection settings come from initialize. Until then
        // mInternalResult keeps its start value 904, so isEnable is false and upload and download
        // are refused.
        CbioLog.setLevel(12);
    }
    
    /**
     * Library initialization).<br>
     * ライブラリ初期化(パラメータ取得後).
     *
     * @param settings: Parameter settings.<br>各種パラメータ設定.
     * <pre>
     *  Attributes:
     *      "UseSAFFlag"                   Boolean SAFの使用可否
     *      "ContentResolver"              ContentResolver (SAF使用時)
     *      "DownloadBaseFolderURI"        Uri ダウンロード先フォルダー (SAF使用時)
     *      "Context"                      Context (SAF使用時)
     *      "DownloadDataPath"             String HTTPダウンロードデータ保存パス (SAF未使用時)
     *      "ServerName"           		   String ファイルアップロード先サーバーネーム
     *      "ConnectionTimeout"            int Connectionタイムアウト(ミリ秒/デフォルト5000/最小0/最大10000)
     *      "RetryCount"                   int HTTPリトライカウント
     *      "RetryMinInterval"             int RetryMaxInterval以下の数値を設定
     *      "RetryMaxInterval"             int RetryMinInterval以上の数値を設定
     * </pre>
     */
    public int initialize(HashMap<String, Object> settings) {
        
    	// ResetComment
        mCommentCode = 0;
        
    	// A timer left over from an earlier session is stopped first, so a 20-minute task bound to
    	// this converter cannot fire in the middle of the new session.
    	if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    	CbioLog.outObjectMethod(3, this, "initialize");

    	// エラーマップ
    	// 終了済みエラー
    	if (mInternalResult == 905) {
            // After terminate has stored 905, initialize refuses to run and returns the code
            // without resetting anything, so a terminated converter stays unusable.
            return CbioResultType.getResultCode(mClassCode, 0, mCommentCode, mInternalResult);
    	} else {
    		if (mInternalResult != 0) {
    			// Any other value is reset to 0: the start value 904, or 901 left by a failed
    			// earlier initialize. This must happen before parsing, because the String and
    			// Integer overloads of setParameterObject return defaults without reading the map
    			// while isEnable is false. It also means that after the first parameter error, the
    			// later String and Integer settings fall back to their defaults.
    			mInternalResult = 0;
    		}
    	}

        // 通知済み設定
        mIsNotified = false;

        // Initialize setting.
        mDownloadStatusMap = new SparseArray<DownloadData>();
        // Fresh maps drop every page entry, latch, future and remaining-size value from an earlier
        // upload.
        mDounloadLatchMap = new SparseArray<CountDownLatch>();
        mFutureMap = new SparseArray<Future<?>>();
        mDownloadLastSizeList = new SparseArray<Long>();

        // set fileNamePrefix
        mFileNamePrefix = "CNPSDC_DownloadData_page" + FILE_TIME_FORMAT.format(new Date());

        // Defaults to false when the key is absent. A present key holding null or a non-Boolean
        // records comment 2 and result 901 and keeps false.
        mUseSAFFlag = (Boolean) setParameterObject(settings, "UseSAFFlag", Boolean.class, false);

        if (mUseSAFFlag) {
            // The SAF settings all pass a null default to the Object overload, so a missing
            // ContentResolver, DownloadBaseFolderURI or Context records result 901.
            mContentResolver = (ContentResolver) setParameterObject(settings, "ContentResolver", ContentResolver.class, null);
            mDownloadDataUri = (Uri) setParameterObject(settings, "DownloadBaseFolderURI", Uri.class, null);
            mApplicationContext = (Context) setParameterObject(settings, "Context", Context.class, null);
        } else {
            // DownloadDataPath is required only without SAF. deleteDownloadFolder and downloads
            // build their file paths from it.
            mDownloadDataPath = setParameterObject(settings, "DownloadDataPath", true);
        }
        // A missing required String records comment code 3 and result 901, and the field gets "".
        mServerName = setParameterObject(settings, "ServerName", true); 
        
        // When the key is absent the helper returns "", never null. The length check before the
        // final return and the empty-key checks in upload rely on that.
        mEncryptionKey = setParameterObject(settings, "EncryptionKey", false);

        // Basic認証のトークンはライブラリ側でbase64に変換
        setAuthorizationToken(setParameterObject(settings, "AuthorizationToken", false));

        // Out-of-range values are clamped rather than rejected: 150 becomes 99 and 0 becomes 1. A
        // non-Integer value records 901 and keeps the default 1.
        mMaxConnectionCount = setParameterObject(settings, "MaxConnectionCount", 1,
                1, 99, false);
        // Clamped to 0..10000 ms with default 5000, so 12000 becomes 10000 and -1 becomes 0.
        mConnectionTimeout = setParameterObject(settings, "ConnectionTimeout", 5000,
                0, 10000, false);
        // The read timeout is not read from the settings. It is always 0, and that value is
        // forwarded to every upload, download and delete operation.
        mReadTimeout = 0;
        // Only an upper bound applies because the minimum is Integer.MIN_VALUE: 15 becomes 10,
        // while -3 passes through unchanged.
        mRetryCount = setParameterObject(settings, "RetryCount", 1,
                Integer.MIN_VALUE, 10, false);
        // RetryMinInterval takes any int. Its relation to the maximum is checked only after all
        // parsing, before the download folder is cleared.
        mRetryMinInterval = setParameterObject(settings, "RetryMinInterval", 2,
                Integer.MIN_VALUE, Integer.MAX_VALUE, false);
        // The lower bound is -1, so -5 becomes -1. A maximum of 0 or -1 disables the min/max
        // consistency check below.
        mRetryMaxInterval = setParameterObject(settings, "RetryMaxInterval", 30,
                -1, Integer.MAX_VALUE, false);
        mUserAgent = setParameterObject(settings, "UserAgent", false);
        mProxyName = setParameterObject(settings, "ProxyName", false);
        // Clamped to a valid TCP port range 0..65535, with default 8080 when absent.
        mProxyPort = setParameterObject(settings, "ProxyPort", 8080, 0,
                65535, false);
        mProxyUser = setParameterObject(settings, "ProxyUser", false);
        mProxyPassword = setParameterObject(settings, "ProxyPassword", false);
        // An absent key or an empty string gives "jpeg". Any text other than jpeg, pdl or
        // thumbnail is still stored but records comment 2 and result 901.
        mContentType = setParameterObject(settings, "ConvertContentType", false);

        // リトライ最大・最小Interval異常
        if (mRetryMaxInterval > 0 && mRetryMinInterval > mRetryMaxInterval) {
            // Checked only when the maximum is positive. For example, min 40 with max 30 records
            // 901, while min 40 with max 0 passes. mCommentCode keeps whatever earlier parsing
            // left in it.
            mInternalResult = 901;
        }

        // ダウンロードフォルダーの削除
        deleteDownloadFolder(null);

        // Operation Managerの設定
        CbioOperationManager.setManagerListener(this);
        // This converter receives operation manager callbacks, and mMaxConnectionCount is passed
        // as the concurrent count for the "Get" queue that page downloads use.
        CbioOperationManager.setMaxConcurrentCount("Get", mMaxConnectionCount);

        CbioResultType.getResultCode(mClassCode, 0, mCommentCode, mInternalResult);

        // 暗号化鍵は16文字のみ有効
        if (mEncryptionKey.length() > 0 && mEncryptionKey.length() != 16) {
            // Only a key of length 0 or 16 is accepted; a 12-character key returns comment 20 and
            // result 901. This return does not store 901 in mInternalResult, so isEnable is
            // unaffected by it.
            return CbioResultType.getResultCode(mClassCode, 0, 20, 901);
        }

        // Packs class code, category 0, comment code and internal result into one code. On full
        // success the internal result part is 0.
        return CbioResultType.getResultCode(mClassCode, 0, mCommentCode, mInternalResult);
    }

    /**
     * 終了処理.
     *
     */
    public void terminate() {
        // Safe to call more than once: the second call finds mInternalResult at 905 and only logs,
        // skipping the delete request.
        CbioLog.outObjectMethod(3, this, "terminate");

        // タイマーの停止
        if (mTimeoutTimer != null) {
            // The running upload/download timer is stopped before anything else, so its task
            // cannot fire while cancellation is under way.
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
        // 未初期化、削除済みは処理不要
        if (isEnable()) {
            // 終了済み
            mInternalResult = 905;

            // キャンセル
            CbioOperationManager.cancelOperations("Post", false);
            // Pending "Post" and "Get" operations are cancelled and the manager is terminated.
            // Because mInternalResult is already 905, any callback still arriving fails isEnable
            // in downloadEnd, uploadEnd and the progress methods and is dropped.
            CbioOperationManager.cancelOperations("Get", false);
            CbioOperationManager.terminate();

            // 管理マップの解放
            if (mDownloadStatusMap != null) {
	            // Maps are cleared and set to null. The null checks under mLock in startUpload,
	            // startDownload, downloadEnd and similar methods then skip map work for late
	            // callbacks.
	            mDownloadStatusMap.clear();
	            mDownloadStatusMap = null;
            }
            if (mDounloadLatchMap != null) {
	            mDounloadLatchMap.clear();
	            mDounloadLatchMap = null;
            }
            if (mFutureMap != null) {
	            mFutureMap.clear();
	            mFutureMap = null;
            }

            // リスナーの解放
            if (mDownloadListener != null) {
            	// With both listeners cleared, no app callback can be made after terminate even
            	// from code paths that skip isEnable, such as downloadEndNotify.
            	mDownloadListener = null;
            }
            if (mUploadListener != null) {
            	mUploadListener = null;
            }
            if (mDownloadLastSizeList != null) {
	            mDownloadLastSizeList.clear();
	            mDownloadLastSizeList = null;
            }

            // ダウンロードフォルダーの削除
            deleteDownloadFolder(mFileNamePrefix);

            // ドキュメント削除
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            // Builds the same parameters as deleteRequest for mDocumentId, but leaves
            // mDeleteDocumentIdStatus untouched and discards the result. If no DocumentId was ever
            // received, the id is "".
            parameters.put("ConnectionTimeout", mConnectionTimeout);
            parameters.put("ReadTimeout", mReadTimeout);
            parameters.put("RetryCount", mRetryCount);
            parameters.put("RetryMinInterval", mRetryMinInterval);
            parameters.put("RetryMaxInterval", mRetryMaxInterval);
            parameters.put("AuthorizationToken", mAuthorizationToken);
            parameters.put("ServerName", mServerName);
            parameters.put("DocumentId", mDocumentId);
            parameters.put("UserAgent", mUserAgent);
            parameters.put("ProxyName", mProxyName);
            parameters.put("ProxyPort", mProxyPort);
            parameters.put("ProxyUser", mProxyUser);
            parameters.put("ProxyPassword", mProxyPassword);

            // Starts the delete timer with isDelete set to true, so a delete that hangs is still
            // bounded by the 20-minute task.
            if (mTimeoutTimer == null) {
                // DeleteTimerの起動
                mTimeoutTimer = new TimeoutTimer(true);
            }
            // The delete operation reports back through deleteNotify, because this converter is
            // set as its listener.
            DeleteOperation deleteOperation = new DeleteOperation(parameters);
            deleteOperation.setListener(this);
            mDeleteFuture = CbioOperationManager.addOperation("Delete",
                    deleteOperation);
            try{
                // Blocks the calling thread until the delete operation finishes. Any Throwable
                // from get(), including cancellation or interruption, is swallowed, so terminate
                // always goes on to stop the timer.
                mDeleteFuture.get();
            } catch(Throwable t) {
            }

            // Stopping the timer here means the timeout task runs only if the delete took longer
            // than 20 minutes.
            if (mTimeoutTimer != null) {
                // StopTimerの起動
                mTimeoutTimer.cancel();
                mTimeoutTimer = null;
            }
        } else {
            // Reached before initialize, after a parameter error, or after an earlier terminate.
            // Only an error is logged.
            CbioLog.outObjectError(DocumentConverter.class.getName(), "terminate", "!isEnable");
        }
    }

    /**
     * ドキュメントアップロード(開始処理).
     *
     * @param settings: Upload settings.<br>ファイルアップロード設定.
     * <pre>
     *  Attributes:
     *      "UseSAFFlag":             (任意)  Boolean SAFの使用可否
     *      "ContentResolver":        (SAF使用時必須)  ContentResolver
     *      "UploadDocumentURI":      (SAF使用時必須)  Uri アップロードファイルURI
     *      "UploadDocumentFilePath": (SAF未使用時必須)  String アップロードファイルパス
     *      "UploadDocumentType":     (必須)  int 文書タイプ(1:画像/2～7:暗号化鍵が必要)
     *      "PrintTicket" :           (必須)  String プリントチケット（ プリントチケットをバイナリからBase64変換後のString ）
     * </pre>
     */
    public int upload(HashMap<String, Object> settings) {
        // Validation happens in a fixed order: SAF inputs, file existence, document type, print
        // ticket, then upload state. An input error is therefore reported even while an upload is
        // already running.
        CbioLog.outObjectMethod(3, this, "upload");
        String filePath = "";

        // エラーマップ（
        // 解放済みエラー
        if (!isEnable()) {
            // Returns category 2, comment 4 and the current internal result: 904 before
            // initialize, 901 after a parameter error, or 905 after terminate.
            CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "!isEnable");
            return CbioResultType.getResultCode(mClassCode, 2,
                    4, mInternalResult);
        }

        // The SAF flag is re-read for each upload and defaults to false. It overrides the value
        // from initialize, including for later downloads and file deletion.
        mUseSAFFlag = false;
        if (settings.containsKey("UseSAFFlag")) {
            mUseSAFFlag = (Boolean) settings.get("UseSAFFlag");
        }

        // In SAF mode the ContentResolver and UploadDocumentURI keys are required. A missing key,
        // a null value or the wrong type each return comment 11 with result 902.
        if (mUseSAFFlag) {
            if (settings.containsKey("ContentResolver")) {
                Object object = settings.get("ContentResolver");
                if (object == null || !(object instanceof ContentResolver)) {
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (ContentResolver)");
                    return CbioResultType.getResultCode(mClassCode, 2,
                            11, 902);
                }
                mContentResolver = (ContentResolver) object;
            } else {
                CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (ContentResolver)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }
            if (settings.containsKey("UploadDocumentURI")) {
                Object object = settings.get("UploadDocumentURI");
                if (object == null || !(object instanceof Uri)) {
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (UploadDocumentURI)");
                    return CbioResultType.getResultCode(mClassCode, 2,
                            11, 902);
                }
                mUploadDocumentUri = (Uri) object;

                // ファイル存在チェック
                DocumentFile file = DocumentFile.fromSingleUri(mApplicationContext,  mUploadDocumentUri);
                // The existence check uses the Context supplied to initialize. A missing document
                // returns comment 12 with result 502.
                if (file == null || !file.exists()) {
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "file not exists (" + mUploadDocumentUri + ")");
                    return CbioResultType.getResultCode(mClassCode, 2,
                                                        12, 502);
                }
            } else {
                CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (UploadDocumentURI)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }
        } else {
            // UploadDocumentFilePath
            if (settings.containsKey("UploadDocumentFilePath")) {
                Object object = settings.get("UploadDocumentFilePath");
                if (object != null && object instanceof String) {
                    // filePath stays "" in SAF mode, and that empty string is what gets stored in
                    // mUploadDocumentFilePath.
                    filePath = (String) object;
                } else {
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (UploadDocumentFilePath)");
                    return CbioResultType.getResultCode(mClassCode, 2,
                            11, 902);
                }
            } else {
                CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (UploadDocumentFilePath)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }
            // ファイル存在チェック
            File file = new File(filePath);
            // The file only has to exist at this moment; the upload operation opens it later on
            // its own thread.
            if (!file.exists()) {
                CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "file not exists (" + filePath + ")");
                return CbioResultType.getResultCode(mClassCode, 2,
                                                    12, 502);
            }
        }

        // UploadDocumentType
        int uploadDocumentType = 0;
        // The document type must be an Integer in 1..7, otherwise comment 13 is returned. Types
        // 2..7 also need a non-empty encryption key, otherwise comment 19. A wrong type returns
        // comment 2 and a missing key returns comment 3.
        if (settings.containsKey("UploadDocumentType")) {
            Object object = settings.get("UploadDocumentType");
            if (object != null && object instanceof Integer) {
                uploadDocumentType = (int) object;
                if (uploadDocumentType < 1
                        || uploadDocumentType > 7) {
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (UploadDocumentType):" + uploadDocumentType);
                    return CbioResultType.getResultCode(mClassCode, 2,
                            13, 902);
                }
                // 暗号化オプションエラーチェック
                if ((uploadDocumentType != 1)&&
                    (mEncryptionKey == null || mEncryptionKey.length() <= 0)) {
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (UploadDocumentType):" + uploadDocumentType);
                    return CbioResultType.getResultCode(mClassCode, 2,
                            19, 902);
                }
            } else {
                CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (!instanceof:UploadDocumentType)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        2, 902);
            }
        } else {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (!containsKey:UploadDocumentType)");
            return CbioResultType.getResultCode(mClassCode, 2,
                    3, 902);
        }

        // 画像かつ暗号化鍵なしの場合、fileNameのprefixを変更
        if (uploadDocumentType == 1) {
            // For an image upload without a key, the key is normalised to "" and the file prefix
            // becomes "IMAGE" plus the time, e.g. "IMAGE_140509_". Downloads name their files with
            // this prefix, and terminate deletes by it.
            if (mEncryptionKey == null || mEncryptionKey.length() <= 0) {
                mEncryptionKey = "";
                mFileNamePrefix = "IMAGE" + FILE_TIME_FORMAT.format(new Date());
            }
        }

        // PrintTicket
        String printTicket = null;
        // The print ticket must be a String; its content is not checked here. A wrong type returns
        // comment 2 and a missing key returns comment 3.
        if (settings.containsKey("PrintTicket")) {
            Object object = settings.get("PrintTicket");
            if (object != null && object instanceof String) {
                printTicket = (String) object;
            } else {
                CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (!instanceof:PrintTicket)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        2, 902);
            }
        } else {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "parameter error (!containsKey:PrintTicket)");
            return CbioResultType.getResultCode(mClassCode, 2,
                    3, 902);
        }
        
        // Only status 0 (not uploaded) and 4 (cancelled) let an upload start. Status 1 returns 301
        // and status 3 returns 300. Status 2, reached after a successful upload, falls into
        // default and returns 302, so a converter accepts one completed upload; a failed upload
        // goes back to 0 in uploadEnd and can be retried.
        switch (mPostStatus) {
        case 0:
            break;
        case 1:
            // アップロード中に再度アップロード
            CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "during upload");
            return CbioResultType.getResultCode(mClassCode,
                    2,
                    8,
                    301);
        case 3:
            // アップロード処理中に再度アップロード(インデックスURL取得中)
            CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "during get index URLs");
            return CbioResultType.getResultCode(mClassCode,
                    2,
                    300,
                    300);
        case 4:
            // キャンセルしてる
            break;
        default:
            // 再度アップロード
            CbioLog.outObjectError(DocumentConverter.class.getName(), "upload", "post count over");
            return CbioResultType.getResultCode(mClassCode,
                    2,
                    15,
                    302);
        }

        // The settings are stored only after every check has passed, so a rejected call leaves the
        // previous upload's values in place.
        mUploadDocumentFilePath = filePath;
        mUploadDocumentType = uploadDocumentType;
        mPrintTicket = printTicket;

        // startUpload only submits the work and returns. The page count arrives later through
        // postNotify and uploadEnd, so a return of 0 here means the upload started, not that it
        // finished.
        startUpload();

        return CbioResultType.getResultCode(mClassCode, 2,
                                            0,
                                            0);
    }

    // アップロードタスク起動
    private void startUpload() {
        // A fresh upload, as opposed to the resumed URL fetch that download triggers.
        startUpload(false);
    }

    private void startUpload(boolean isResume) {

        // A resume goes straight back to status 2, because its pages were already uploaded and
        // counted. A new upload marks status 1, which blocks a second upload and a download with a
        // zero page count.
        mPostStatus = isResume ? 2 : 1;

        // Statusが取得中以外の場合、Timerを発行する
        if (mFutureMap != null && mFutureMap.size() == 0) {
            if (mTimeoutTimer != null) {
                mTimeoutTimer.cancel();
            }
            mTimeoutTimer = new TimeoutTimer(false);
        }

        // Postスレッドの起動
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The map is a snapshot of the current settings. ResumeGetURLList tells the operation
        // whether this is a resumed URL fetch.
        parameters.put("ServerName", mServerName);
        parameters.put("ConnectionTimeout", mConnectionTimeout);
        parameters.put("ReadTimeout", mReadTimeout);
        parameters.put("RetryCount", mRetryCount);
        parameters.put("RetryMinInterval", mRetryMinInterval);
        parameters.put("RetryMaxInterval", mRetryMaxInterval);
        parameters.put("UploadDocumentFilePath", mUploadDocumentFilePath);
        parameters.put("AuthorizationToken", mAuthorizationToken);
        parameters.put("UploadDocumentType", mUploadDocumentType);
        parameters.put("DownloadDataPath", mDownloadDataPath);
        parameters.put("PrintTicket", mPrintTicket);
        parameters.put("UserAgent", mUserAgent);
        parameters.put("ProxyName", mProxyName);
        parameters.put("ProxyPort", mProxyPort);
        parameters.put("ProxyUser", mProxyUser);
        parameters.put("ProxyPassword", mProxyPassword);
        parameters.put("ConvertContentType", mContentType);
        parameters.put("ResumeGetURLList", isResume);
        parameters.put("ContentResolver", mContentResolver);
        parameters.put("UseSAFFlag", mUseSAFFlag);
        parameters.put("UploadDocumentURI", mUploadDocumentUri);
        parameters.put("Context", mApplicationContext);

        // アップロードの場合は新規に生成する
        if (!isResume) {
            // Clearing the old operation's listener keeps its late callbacks from reaching
            // postNotify for the new upload.
            if (currentUploadOperation != null) {
                currentUploadOperation.setListener(null);
            }
            currentUploadOperation = new UploadOperation(parameters);
            currentUploadOperation.setListener(this);
        }
        else {
            // A resume reuses the operation created by an earlier non-resume call and only swaps
            // its parameters.
            currentUploadOperation.setParams(parameters);
        }
        synchronized (mLock) {
            if (mFutureMap != null) {
                // The upload future always lives at key 0, because page numbers start at 1.
                // uploadEnd and cancelUpload look it up there.
                mFutureMap.put(0, CbioOperationManager.addOperation(
                        "Post", currentUploadOperation));
            }
        }
    }
    /**
     * 画像ダウンロード(開始処理).
     *
     * @param pageNumber: Page number.<br>ページ番号.
     */
    public int download(int pageNumber) {
        int resultCode = 0;
        int commentCode = 0;
        CbioLog.outObjectMethod(3, this, "download");
        // エラーマップ（初期化済み,解放済み）
        if (isEnable()) {
            // ページサイズエラー
            if (mPageCount == 0) {
                // With no pages known yet, the reply tells the caller why: status 0 gives 903 (not
                // uploaded), status 1 gives 301 (still uploading), and any other status gives 300.
                if (mPostStatus == 0) {
                    // ページカウントゼロ
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "download", "mPageCount = 0 NOT_UPLOADED");
                    return CbioResultType.getResultCode(mClassCode,
                            1,
                            7,
                            903);
                }
                else if (mPostStatus == 1) {
                    // ページゼロかつアップロード中
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "download", "mPageCount = 0 DURING_UPLOAD_ERROR");
                    return CbioResultType.getResultCode(mClassCode,
                            1,
                            8,
                            301);
                }
                else {
                    // ページゼロ
                    CbioLog.outObjectError(DocumentConverter.class.getName(), "download", "mPageCount = 0 ALREADY_UPLOADED_ERROR");
                    return CbioResultType.getResultCode(mClassCode,
                            1,
                            9,
                            300);
                }
            }
            // 通信状態の判定
            // ダウンロード済み
            DownloadData pageInfo = null;
            // The page entry is read under mLock, but its status is checked after the lock is
            // released.
            synchronized (mLock) {
                if (mDownloadStatusMap != null) {
                    pageInfo = mDownloadStatusMap.get(pageNumber);
                }
            }
            // A page already downloaded (status 2) is not fetched again. The listener gets another
            // end notice with category 3, comment 18 and its file path, and the method returns
            // mInternalResult, which is 0 here because isEnable passed.
            if (pageInfo != null && pageInfo.getDownloadStatus() == 2) {
                // ダウンロード終了済みは結果をエンドで返す
                resultCode = CbioResultType.getResultCode(mClassCode,
                        3,
                        18,
                        0);
                 // ダウンロード通知
                downloadEndNotify(pageNumber, pageInfo.getFilePath(), resultCode);
                return mInternalResult;
            }
            // 中断されたURL取得は再開する
            if (mPostStatus == 3) {
                // Status 3 is set by postNotify when URL fetching was interrupted. Restarting it
                // puts status back to 2 and resubmits the same upload operation. Each page's
                // latch, which postNotify counts down when that page's URL arrives, is handed to
                // the download operation.
                startUpload(true);
            }
            // エラーマップ(ダウンロードに必要なページ数エラー)
            if (pageNumber < 1
                    || mPageCount < pageNumber) {
                // Valid pages run from 1 to mPageCount. With 5 pages, page 6 or page 0 returns
                // comment 10 with result 902.
                CbioLog.outObjectError(DocumentConverter.class.getName(), "download", "pageNumber:" + pageNumber);
                commentCode = 10;
                resultCode = 902;
            } else {
                commentCode = 0;
                // resultCode stays 0, so the return means the download was submitted or was
                // already running; the file arrives later through getNotify.
                startDownload(pageNumber);
            }
        } else {
            // 未初期化、解放済み時設定
            commentCode = 4;
            // A parameter error from initialize (901) is reported as 904 with comment 5. Other
            // codes, such as 905 after terminate, pass through with comment 4.
            if (mInternalResult == 901) {
                // initializeのパラメータエラー
                commentCode = 5;
                resultCode = 904;
            } else {
                resultCode = mInternalResult;
            }
            CbioLog.outObjectError(DocumentConverter.class.getName(), "download", "!isEnable");
        }
        // Category 1 marks download results, as opposed to category 2 for upload and 3 for
        // download end notices.
        return CbioResultType.getResultCode(mClassCode,
                                            1,
                                            commentCode,
                                            resultCode);
    }

    /**
     * アップロードキャンセル.<br>
     * アップロードをキャンセルします.
     */
    public void cancelUpload() {
        CbioLog.outObjectMethod(3, this, "cancelUpload");
        if (isEnable()) {
            // Locks this and then mLock, the same order uploadEnd uses. uploadEnd is called inside
            // both locks and takes them again through Java's reentrant monitors.
            synchronized (this) {
            synchronized (mLock) {
                // Cancelling only applies while an upload is running and before its end notice has
                // been sent; otherwise nothing happens.
                if(mPostStatus != 1 || mIsNotified == true) {
                    return;
                }
                if (mFutureMap != null && mFutureMap.get(0) != null) {
                    // The listener is detached before cancel(true) interrupts the upload, so the
                    // cancelled operation cannot deliver its own end event to postNotify.
                    currentUploadOperation.setListener(null);
                    ((Future<?>) mFutureMap.get(0)).cancel(true);
                    // Reports the cancel while status is still 1, since uploadEnd ignores status 0
                    // and 4. It sets status to 0 as a failure, removes future 0 and may stop the
                    // timer.
                    uploadEnd(0, 350);
                    // Status 4 is set after uploadEnd has run. It lets a later upload start and
                    // makes postNotify skip its end notice.
                    mPostStatus = 4;
                }
            }
            }
        } else {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "cancelUpload", "!isEnable");
        }
    }

    /**
     * ダウンロードキャンセル.<br>
     * PageNumber対象のダウンロードをキャンセルします.
     *
     * @param pageNumber:対象ページ番号
     */
    public void cancelDownload(int pageNumber) {
        CbioLog.outObjectMethod(3, this, "cancelDownload");

        if (!isEnable()) {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "cancelDownload", "!isEnable");
            return;
        }
        // Out-of-range pages are only logged; nothing is cancelled.
        if (pageNumber < 1 || mPageCount < pageNumber) {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "cancelDownload", "pageNumber:" + pageNumber);
            return;
        } else {
            DownloadData pageInfo = null;
            synchronized (mLock) {
                if (mDownloadStatusMap != null) {
                    pageInfo = mDownloadStatusMap.get(pageNumber);
                }
            }
            if (pageInfo != null) {
                switch (pageInfo.getDownloadStatus()) {
                    case 0:
                        break;
                    // For an in-progress page, the future is cancelled and the page is ended with
                    // code 450. downloadEndNotify exempts that code from its cancel-all path, so
                    // other pages keep downloading. downloadEnd also deletes the partial file,
                    // resets the status to 0 and removes the future.
                    case 1:
                        synchronized (this) {
                        synchronized (mLock) {
                            if ((mFutureMap != null) && (mFutureMap.get(pageNumber) != null)) {
                                ((Future<?>) mFutureMap.get(pageNumber)).cancel(true);
                                downloadEnd(pageNumber, pageInfo.getFilePath(), 450);
                            }
                        }
                        }
                        // Runs even when no future was found, so a page stuck at status 1 is still
                        // cleaned up and can be downloaded again.
                        daleteImage(pageNumber);
                        pageInfo.setDefaultSetting();
                        break;
                    case 2:
                        // Removes the finished file. Without SAF, daleteImage also resets the page
                        // entry so it can be downloaded again; with SAF only the document is
                        // deleted and the entry stays at status 2.
                        daleteImage(pageNumber);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * ドキュメントID削除.<br>
     * .
     * <pre>
     * Parameters:nothing
     * </pre>
     */
    public int deleteDocument() {
        int result = 1001;

        // DocumentID エラーマップ
        if (mDocumentId.length() != 0) {
            result = deleteRequest(5, mDocumentId);
            if (result != 1001 && result != 1002) {
                mDocumentId = "";
            }
        }

        return result;
    }

    /**
     * 暗号化鍵取得.<br>
     * .
     */
    public String getEncryptionKey() {
        return mEncryptionKey;
    }

    /**
     * ダウンロードデータ保存先の取得.<br>
     * .
     */
    public String getDownloadDataPath() {
        return mDownloadDataPath;
    }

    /**
     * Set HTTP download GetNotify listener interface.<br>
     * HTTPダウンロードGetNotify受信を登録します.<br>
    * 
     * @param downloadListener: Interface for application to receive Notification.<br>GetNotifyを受け取るアプリインターフェース.
     */
    public void setDownloadListener(DownloadInterface downloadListener) {
        CbioLog.outObjectMethod(3, this, "setDownloadListener");
        mDownloadListener = downloadListener;
    }

    /**
     * Set HTTP upload GetNotify listener interface.<br>
     * HTTPアップロードGetNotify受信を登録します.<br>
     * 
     * @param uploadListener: Interface for application to receive Notification.<br>GetNotifyを受け取るアプリインターフェース.
     */
    public void setUploadListener(UploadInterface uploadListener) {
        CbioLog.outObjectMethod(3, this, "setUploadListener");
        mUploadListener = uploadListener;
    }

    /**
     * HTTPダウンロードGetNotify．<br>
     * .
     *
     * @param getEvent:イベント
     */
    @Override
    public void getNotify(HttpGetEvent getEvent) {
        // Event type 0 carries progress and type 1 carries the end of one page's download. Other
        // types are ignored.
        if (getEvent == null) {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "getNotify", "HttpGetEvent null");
            return;
        }
        if (getEvent.getHttpEventType() == 0) {
            // 進捗通知
            downloadProgress(getEvent.getPageNumber(), getEvent.getBytes(), getEvent.getTotalBytes());
        } else if (getEvent.getHttpEventType() == 1) {
            // ダウンロード終了通知
            downloadEnd(getEvent.getPageNumber(), getEvent.getFilePath(), getEvent.getResultCode());
        }
    }

    /**
     * HTTPアップロードGetNotify．<br>
     * .
     *
     * @param postEvent:Event
     */
    @Override
    public void postNotify(HttpPostEvent postEvent) {
        if (postEvent == null) {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "postNotify", "HttpPostEvent null");
            return;
        }
        // Event types handled: 0 is upload progress, 1 is the upload end with page count and URLs,
        // 2 is the job id, 4 is the document id, and 6 means the URL fetch stopped.
        if (postEvent.getHttpEventType() == 0) {
            // アップロード進捗通知
            uploadProgress(postEvent.getBytes(), postEvent.getTotalBytes());
        } else if (postEvent.getHttpEventType() == 1) {
            // Only a successful end builds page state. Latches and entries are created for pages
            // 1..pageCount only while their maps are empty, so a resumed fetch keeps the pages and
            // latches made the first time.
            if (CbioResultType.getCbioResultCode(postEvent.getResultCode())
                    == 0) {
                synchronized (mLock) {
                    if (mDounloadLatchMap.size() <= 0) {
                        for (int count = 1; count <= postEvent.getPageCount(); count++) {
                            mDounloadLatchMap.put(count, new CountDownLatch(1));
                        }
                    }
                    if (mDownloadStatusMap.size() <= 0) {
                        for (int count = 1; count <= postEvent.getPageCount(); count++) {
                            DownloadData pageInfo = new DownloadData();
                            pageInfo.setDownloadStatus(0);
                            mDownloadStatusMap.put(count, pageInfo);
                        }
                    }
                }
                // URLs are assigned by position: urls[0] goes to page 1, urls[1] to page 2. Each
                // page's latch is counted down once, which releases a download waiting for that
                // URL. Pages beyond the list keep their latch closed, and a URL with no page entry
                // is skipped.
                ArrayList<String> urls = postEvent.getURLs();
                if (urls != null) {
                    for (int urlCount = 1; urlCount <= urls.size(); urlCount++) {
                        synchronized (mLock) {
                            DownloadData pageInfo = mDownloadStatusMap.get(urlCount);
                            if (pageInfo != null) {
                                pageInfo.setUrl(urls.get(urlCount - 1));
                                if (mDownloadStatusMap != null) {
                                    mDownloadStatusMap.put(urlCount, pageInfo);
                                }
                                if (mDounloadLatchMap != null) {
                                    CountDownLatch latch = mDounloadLatchMap.get(urlCount);
                                    if (latch != null && latch.getCount() > 0) {
                                        mDounloadLatchMap.get(urlCount).countDown();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // 未通知かつキャンセルされていない場合のみ通知
            if (mIsNotified == false && mPostStatus != 4) {
                // アップロード終了通知
                uploadEnd(postEvent.getPageCount(), postEvent.getResultCode());
                // The flag stops the upload end from being reported again when a resumed URL fetch
                // ends. initialize resets it. The end notice is sent for failures too, so
                // uploadEnd decides between success and error.
                mIsNotified = true;
            }
        } else if (postEvent.getHttpEventType() == 2) {
            // The job id is only stored and logged here; no shown code reads it back.
            mConvertJobId = postEvent.getConvertJobId();
            CbioLog.outStaticInfo(2,
                    DocumentConverter.class.getName(),
                    "postNotify",
                    "■ConvertJobId:" + mConvertJobId);
        } else if (postEvent.getHttpEventType() == 4) {
            // The document id recorded here is what deleteDocument and terminate later send to the
            // server for deletion.
            mDocumentId = postEvent.getDocumentId();
            CbioLog.outStaticInfo(2,
                    DocumentConverter.class.getName(),
                    "postNotify",
                    "■DocumentId:" + mDocumentId);
        } else if (postEvent.getHttpEventType() == 6) {
            // ダウンロード終了通知
            for (int page = 1; page <= postEvent.getPageCount(); page++) {
                // Every page not yet downloaded or notified gets an end notice with code 400, so
                // listeners waiting on such pages are not left hanging.
                if (checkPageDownloadStatus(page) == false) {
                    downloadEnd(page, "", 400);
                }
            }

            synchronized (mLock) {
                // Status 3 makes the next download() restart URL fetching, and makes upload()
                // refuse with 300.
                mPostStatus = 3;
            }
            // Remaining "Get" operations are cancelled after status 3 is set, so nothing still
            // waits on a URL that will not arrive until the fetch resumes.
            CbioOperationManager.cancelOperations("Get", false);
        }
    }

    /**
     * HTTPデリートGetNotify．<br>
     * .
     *
     * @param deleteEvent:イベント
     */
    @Override
    public void deleteNotify(HttpDeleteEvent deleteEvent) {
        if (deleteEvent == null) {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "deleteNotify", "HttpDeleteEvent null");
            return;
        }

        // Event type 5 carries the HTTP status of the document delete. deleteRequest reads this
        // field after its future completes; if this callback has not run by then, the result stays
        // 1001.
        if (deleteEvent.getEventType() == 5) {
            mDeleteDocumentIdStatus = deleteEvent.getHttpStatusCode();
            CbioLog.outStaticInfo(2,
                    DocumentConverter.class.getName(),
                    "deleteNotify",
                    "DeleteDocument:ResultCode:" + CbioResultType.getCbioResultCode(deleteEvent.getResultCode()));
        }

        // resultcodeがどの処理のEndであっても、結果値はここの関数でログ出力させる
        CbioResultType.resultLog("deleteNotify", deleteEvent.getResultCode());

        return;
    }

    /**
     * オペレーションキャンセル通知．<br>
     * .
     */
    @Override
    public void operationCanceledNotify() {

    }

    /**
     * Check if the method call is available or not.<br>
     * メソッド呼び出し可能状態かを判定する.
     *
     * @return Status of method call available.<br>メソッド呼び出し可能状態
     * <pre>
     *      true: Possible.<br>呼び出し可能
     *      false: Not possible.<br>呼び出し不可
     * </pre>
     */
    private boolean isEnable() {
        // Only 0 enables the public methods: 904 before initialize, 901 after a parameter error,
        // and 905 after terminate all disable them.
        if (mInternalResult == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the page is finished (status 2) or its end has already been reported. The
     * notification flag is set in downloadEnd and cleared when startDownload submits the page.
     */
    private boolean checkPageDownloadStatus(int pageNumber) {
        DownloadData dlData = null;
        synchronized (mLock) {
            if (mDownloadStatusMap != null) {
                dlData = mDownloadStatusMap.get(pageNumber);
            }
        }
        if (dlData != null) {
            if (dlData.getDownloadStatus() == 2
            || dlData.getNotificationStatus() == true) {
                return true;
            }
        }
        return false;
    }

    private void downloadEnd(int pageNumber, String filePath, int resultCode) {

        // Ends arriving after terminate, or after a parameter error, are dropped without a notice
        // or cleanup.
        if (!isEnable()) {
            return;
        }

        DownloadData pageInfo = null;
        synchronized (mLock) {
            if (mDownloadStatusMap != null) {
                pageInfo = mDownloadStatusMap.get(pageNumber);
            }
        }
        if (pageInfo != null) {
            // The file path is recorded even on failure. On failure the partial file is deleted
            // and the status returns to 0 so the page can be downloaded again. Either way the page
            // is marked as notified.
            pageInfo.setFilePath(filePath);
            // ダウンロード成功、エラーステータス設定
            if (CbioResultType.getCbioResultCode(resultCode) == 0 ) {
                pageInfo.setDownloadStatus(2);
            } else {
                daleteImage(pageNumber);
                pageInfo.setDownloadStatus(0);
            }
            pageInfo.setNotificationStatus(true);
        }

        // ダウンロード終了通知
        downloadEndNotify(pageNumber, filePath, resultCode);

        // Futureの削除
        synchronized (mLock) {
            if (mFutureMap != null) {
                mFutureMap.remove(pageNumber);
                // Counts remaining page downloads only. With futures at keys {0, 3}, removing 3
                // leaves a size of 1, minus the upload key gives 0, so the timer is stopped.
                int size = mFutureMap.size();
                // アップロードのFuture(キー0)は数えない
                if (mFutureMap.indexOfKey(0) >= 0) {
                    size = size - 1;
                }
                if (size <= 0) {
                    if (mTimeoutTimer != null) {
                        // StopTimerの起動
                        mTimeoutTimer.cancel();
                        mTimeoutTimer = null;
                    }
                }
            }
        }
    }

    /**
     * Forwards the short result code, not the packed code, to the listener. Codes other than 0,
     * 100 and 450 cancel all "Get" work and return pages at status 0 or 1 to default, deleting
     * partial files; finished pages keep their files. There is no isEnable check here; only the
     * listener being null after terminate stops delivery.
     */
    public final void downloadEndNotify(int pageNumber, String filePath, int resultCode) {
        synchronized (this) {
            // エラー時は全ての処理をキャンセルする
            int cbioResultCode = CbioResultType.getCbioResultCode(resultCode);
            if(cbioResultCode != 0
            && cbioResultCode != 100
            && cbioResultCode != 450) {
                synchronized (mLock) {
                    CbioOperationManager.cancelOperations("Get", false);
                    if (mDownloadStatusMap != null) {
                        for (int page = 1; page <= mPageCount; page++) {
                            DownloadData dlData = mDownloadStatusMap.get(page);
                            if (dlData != null) {
                                switch (dlData.getDownloadStatus()) {
                                    case 0:
                                        // 未ダウンロードは初期状態へ
                                        dlData.setDefaultSetting();
                                        break;
                                    case 1:
                                        // ダウンロード実行中であった場合、取得中の画像を削除する
                                        daleteImage(page);
                                        // 次回ダウンロードを受け入れるためステータスを未ダウンロードへ
                                        dlData.setDefaultSetting();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            // Listenerのコール
            if (mDownloadListener != null) {
                mDownloadListener.downloadEnd(cbioResultCode, filePath, pageNumber);
            }
        }
    }

    private void downloadProgress(int pageNumber, long bytes, long totalBytes) {
        // The remaining size is stored before the enabled check, so it is recorded even when the
        // progress notice is dropped.
        setDownloadLastSizeList(pageNumber, totalBytes - bytes);
        if (isEnable()) {
            if (mDownloadListener != null) {
                mDownloadListener.downloadProgress(pageNumber, bytes, totalBytes);
            }
        }
    }

    // ページごとの残りサイズを保持
    private void setDownloadLastSizeList(int pageNumber, long lastSize) {
        // SparseArray.append is tuned for keys added in ascending order, but it falls back to put
        // for a key already present, so each page keeps only its latest remaining size. Guarded by
        // this, not by mLock.
        synchronized (this) {
            if (mDownloadLastSizeList != null) {
                mDownloadLastSizeList.append(pageNumber, lastSize);
            }
        }
    }

    /**
     * Skipped while status is 0 or 4. That is why cancelUpload calls this before setting status 4,
     * and why a duplicate end event after a failed upload is ignored.
     */
    public final void uploadEnd(int pageCount, int resultCode) {
        synchronized (this) {
            if (isEnable()) {
                // 何もしない場合
                if((mPostStatus == 4)||(mPostStatus == 0)) {
                    return;
                }

                int cbioResultCode = CbioResultType.getCbioResultCode(resultCode);

                // ページ数オーバー
                if (cbioResultCode == 0 && pageCount >= 100) {
                    // A document of 100 or more pages counts as a failure: 120 pages with success
                    // becomes 303, status drops to 0 and mPageCount is left unchanged.
                    cbioResultCode = 303;
                }

                if (cbioResultCode == 0) {
                    mPostStatus = 2;
                    // The page count becomes valid only here, and download's page range checks
                    // depend on it.
                    mPageCount = pageCount;
                    CbioResultType.resultLog("documentUploadEnd"
                            + " (page count:" + pageCount + ")",
                            resultCode);
                } else {
                    mPostStatus = 0;
                    CbioResultType.resultLog("documentUploadEnd"
                            + " (page count:" + pageCount + ")",
                            resultCode);

                }
                // Listenerのコール
                if (mUploadListener != null) {
                    mUploadListener.uploadEnd(cbioResultCode, pageCount);
                }
            }
            // Futureの削除
            synchronized (mLock) {
                // Runs even when isEnable is false, so the upload future is still removed. The
                // timer stops only when no futures remain at all, including page downloads.
                if (mFutureMap != null && mFutureMap.get(0) != null) {
                    mFutureMap.remove(0);
                    int size = mFutureMap.size();
                    if (size == 0) {
                        if (mTimeoutTimer != null) {
                            // StopTimerの起動
                            mTimeoutTimer.cancel();
                            mTimeoutTimer = null;
                        }
                    }
                }
            }
        }
    }

    private void uploadProgress(long byteSend, long byteTotal) {
        // Progress is forwarded only while enabled and a listener is set.
        if (isEnable()) {
            if (mUploadListener != null) {
                mUploadListener.uploadProgress(byteSend, byteTotal);
            }
        }
    }

    /**
     * Builds the delete parameters, then blocks until the operation finishes. Only eventType 5
     * reads the status recorded by deleteNotify; any other value returns 1001.
     */
    private int deleteRequest(final int eventType, final String documentId) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // ConnectionTimeout
        parameters.put("ConnectionTimeout", mConnectionTimeout);

        // ReadTimeout
        parameters.put("ReadTimeout", mReadTimeout);

        // RetryCount
        parameters.put("RetryCount", mRetryCount);

        // RetryMinInterval
        parameters.put("RetryMinInterval", mRetryMinInterval);

        // RetryMaxInterval
        parameters.put("RetryMaxInterval", mRetryMaxInterval);

        // AuthorizationToken
        parameters.put("AuthorizationToken", mAuthorizationToken);

        // ServerName
        parameters.put("ServerName", mServerName);

        // DocumentId
        parameters.put("DocumentId", documentId);

        // Delete Document Status
        mDeleteDocumentIdStatus = 1001;

		// UserAgent
        parameters.put("UserAgent", mUserAgent);

        // ProxyName
        parameters.put("ProxyName", mProxyName);

        // ProxyPort
        parameters.put("ProxyPort", mProxyPort);

        // ProxyUser
        parameters.put("ProxyUser", mProxyUser);

        // ProxyPassword
        parameters.put("ProxyPassword", mProxyPassword);

        // A new 20-minute delete timer replaces whichever timer was running before the call.
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
        mTimeoutTimer = new TimeoutTimer(true);
        DeleteOperation deleteOperation = new DeleteOperation(parameters);
        deleteOperation.setListener(this);

        mDeleteFuture = CbioOperationManager.addOperation("Delete",
                deleteOperation);
        try{
            // Waits on the delete future. Any Throwable, including cancellation or interruption,
            // is swallowed, so the timer is still stopped and a result is returned.
            mDeleteFuture.get();
        } catch(Throwable t) {
        }

        if (mTimeoutTimer != null) {
            // StopTimerの起動
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }

        int result = 1001;

        if (eventType == 5) {
            result = mDeleteDocumentIdStatus;
        }

        // HTTPステータス2xxは成功
        if (result / 100 == 2) {
            // 2xx statuses are reported as 0: 200 and 204 both return 0, while 404 or 500 are
            // returned unchanged.
            return 0;
        } else {
            return result;
        }
    }

    private void daleteImage(int pageNumber) {
        CbioLog.outObjectMethod(3, this, "daleteImage");
        if (isEnable()) {
            File file;

            DownloadData pageInfo = null;
            synchronized (mLock) {
                if (mDownloadStatusMap != null) {
                    pageInfo = mDownloadStatusMap.get(pageNumber);
                }
            }
            if (pageInfo != null) {

                // Without SAF the entry is reset before the file is deleted. File.delete returns
                // false without throwing when the file does not exist.
                if (!mUseSAFFlag) {
                    file = new File(pageInfo.getFilePath());
                    pageInfo.setDefaultSetting();
                    file.delete();
                } else {
                    // With SAF the stored path is parsed as a document Uri string. An empty path
                    // or a Uri that is not a file is skipped, and the page entry is not reset.
                    if (pageInfo.getFilePath() == null || pageInfo.getFilePath().isEmpty()) {
                        return;
                    }
                    DocumentFile documentFile = DocumentFile.fromSingleUri(mApplicationContext, Uri.parse(pageInfo.getFilePath()));
                    if (documentFile == null || !documentFile.isFile()) {
                        return;
                    }
                    documentFile.delete();
                }
            }
        }
    }

    /**
     * A null prefix deletes every file in the Download folder, as initialize does. A prefix
     * deletes only that session's files, as terminate does with mFileNamePrefix.
     */
    private void deleteDownloadFolder(String fileNamePrefix) {
        CbioLog.outObjectMethod(3, this, "deleteDownloadFolder");

        if(mUseSAFFlag) {
            if (mApplicationContext == null || mDownloadDataUri == null) {
                return;
            }
            // Looks for a child named "Download" under the SAF tree chosen in initialize. Nothing
            // happens if the Context or tree Uri was not supplied.
            DocumentFile downloadDirectory = DocumentFile.fromTreeUri(mApplicationContext, mDownloadDataUri);
            DocumentFile folder = downloadDirectory.findFile("Download");

            if(folder != null && folder.isDirectory()) {
                // Grants this app's own package read, write and prefix access to the folder Uri
                // before its files are listed and deleted.
                mApplicationContext.grantUriPermission(mApplicationContext.getPackageName(), folder.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                DocumentFile [] fileAry = folder.listFiles();
                if(fileAry != null ){
                    for(DocumentFile fl:fileAry){
                        if(fl.isFile()){
                            if(null == fileNamePrefix) {
                                // ファイルを削除
                                fl.delete();
                            }
                            else {
                                // ファイル名を元に削除判定
                                String filename = fl.getName();
                                if(filename.startsWith(fileNamePrefix)) {
                                    // ファイルを削除
                                    fl.delete();
                                }
                            }
                        }
                    }
                }
                // DOWNLOADディレクトリを削除
                folder.delete();
            }
        } else {
            // Downloadフォルダー
            File downloadFolder = new File(mDownloadDataPath + "/Download");

            // listFiles returns null when the folder is missing or is not a directory, so the loop
            // is skipped in that case.
            File[] fileAry = downloadFolder.listFiles();
            if (fileAry != null) {
                for (File fl : fileAry) {
                    // ファイルのみ取得
                    if (fl.isFile()) {
                        if (null == fileNamePrefix) {
                            // ファイルを削除
                            fl.delete();
                        } else {
                            // ファイル名を元に削除判定
                            String filename = fl.getName();
                            if (filename.startsWith(fileNamePrefix)) {
                                // ファイルを削除
                                fl.delete();
                            }
                        }
                    }
                }
            }
            // ダウンロードフォルダーを削除
            File newFile = new File(downloadFolder.getAbsolutePath() + System.currentTimeMillis());
            // The folder is renamed with a millisecond suffix, e.g. "Download" becomes "Download"
            // plus the current time, and the renamed folder is then deleted. File.delete removes a
            // directory only when it is empty, so files that did not match the prefix are kept
            // under the renamed folder.
            downloadFolder.renameTo(newFile);
            newFile.delete();
        }
    }

    private void startDownload(int pageNumber) {

        DownloadData pageInfo = null;
        synchronized (mLock) {
            if (mDownloadStatusMap != null) {
                pageInfo = mDownloadStatusMap.get(pageNumber);
            }
        }
        if (pageInfo != null) {
            switch (pageInfo.getDownloadStatus()) {
                case 0:
                    // 画像ダウンロード(サーバーからユーザーアプリ側にダウンロード)
                    HashMap<String, Object> parameters = new HashMap<String, Object>();

                    // Each download receives the session prefix, its page number and its shared
                    // DownloadData entry. Through that entry the worker and this converter see the
                    // same status and file path.
                    parameters.put("FileNamePrefix", mFileNamePrefix);

                    // PageNumber
                    parameters.put("PageNumber", pageNumber);

                    // PageInfo
                    parameters.put("PageInfo", pageInfo);

                    // ConnectionTimeout
                    parameters.put("ConnectionTimeout", mConnectionTimeout);

                    // ReadTimeout
                    parameters.put("ReadTimeout", mReadTimeout);

                    // RetryCount
                    parameters.put("RetryCount", mRetryCount);

                    // RetryMinInterval
                    parameters.put("RetryMinInterval", mRetryMinInterval);

                    // RetryMaxInterval
                    parameters.put("RetryMaxInterval", mRetryMaxInterval);

                    // 暗号化鍵
                    parameters.put("EncryptionKey", mEncryptionKey);

                    // AuthorizationToken
                    parameters.put("AuthorizationToken", mAuthorizationToken);

                    // UserAgent
                    parameters.put("UserAgent", mUserAgent);

                    // ProxyName
                    parameters.put("ProxyName", mProxyName);

                    // ProxyPort
                    parameters.put("ProxyPort", mProxyPort);

                    // ProxyUser
                    parameters.put("ProxyUser", mProxyUser);

                    // ProxyPassword
                    parameters.put("ProxyPassword", mProxyPassword);

                    // Latch
                    parameters.put("Latch", mDounloadLatchMap.get(pageNumber));

                    // SAFフラグ
                    parameters.put("UseSAFFlag", mUseSAFFlag);

                    // SAF downloads get the resolver, Context and tree Uri; the others get the
                    // plain download path.
                    if (mUseSAFFlag) {
                        // ContentResolver
                        parameters.put("ContentResolver", mContentResolver);
                        // ApplicationContext
                        parameters.put("Context", mApplicationContext);
                        // DownloadBaseFolderURI
                        parameters.put("DownloadBaseFolderURI", mDownloadDataUri);
                    } else {
                        // DownloadDataPath
                        parameters.put("DownloadDataPath", mDownloadDataPath);
                    }
                    synchronized (mLock) {
                        if (mFutureMap != null) {
                            // Timer
                            if (mFutureMap.size() == 0) {
                                if (mTimeoutTimer != null) {
                                    mTimeoutTimer.cancel();
                                }
                                mTimeoutTimer = new TimeoutTimer(false);
                            }
                            // Clearing the notified flag lets checkPageDownloadStatus and a type 6
                            // event treat this page as not yet reported.
                            pageInfo.setNotificationStatus(false);
                            // The page is marked in progress before its operation starts. A second
                            // download() for it then falls into case 1 and is ignored.
                            pageInfo.setDownloadStatus(1);
                            // The future is stored under the page number so cancelDownload and
                            // downloadEnd can find and remove it.
                            mFutureMap.put(pageNumber, startHeadGetThread(parameters));
                        }
                    }
                    break;
                case 1:
                default:
                    break;

                case 2:
                    // A finished page gets another end notice with category 3, comment 18 and
                    // result 0, pointing at its existing file.
                    int resultCode = CbioResultType.getResultCode(mClassCode, 3, 18, 0);
                    // ダウンロード済でエンド通知までいっていない場合は通知
                    downloadEndNotify(pageNumber, pageInfo.getFilePath(), resultCode);
                    break;
            }
        }
    }

    /**
     * Wraps the parameters in a DownloadOperation whose listener is this converter and submits it
     * to the "Get" queue. The future is returned to the caller.
     */
    private Future<?> startHeadGetThread(HashMap<String, Object> parameters) {
        // Thread起動
        CbioLog.outObjectMethod(3, this, "startGetThread");

        DownloadOperation downloadOperation = new DownloadOperation(parameters);
        downloadOperation.setListener(this);

        return CbioOperationManager.addOperation("Get", downloadOperation);
    }

    /**
     * Setter of authorization.<br>
     * 認証情報を設定.<br>
     * ライブラリ内ではトークン形式をBase64としている.
     *
     * @param token: Authorization.<br>AuthorizationToken.
     *
     */
    public void setAuthorizationToken(final String token) {
        // トークン値はログに出力しない
        CbioLog.outStaticInfo(2,
                DocumentConverter.class.getName(),
                "setToken",
                "old Token:" + (mAuthorizationToken != null ? "(set)" : "null")
                        + " new Token:" + (token != null ? "(set)" : "null"));
        // The token is Base64-encoded with NO_WRAP using the platform default charset, so "ab"
        // becomes "YWI=". initialize always passes a String, since a missing key yields "", so on
        // that path the stored token is "" rather than null.
        if (token != null) {
            String id = token;
            String enc = Base64.encodeToString(id.getBytes(), Base64.NO_WRAP);
            mAuthorizationToken = enc;
            CbioLog.outStaticInfo(2,
                    DocumentConverter.class.getName(),
                    "setToken",
                    "token encoded");
        } else {
            CbioLog.outObjectError(DocumentConverter.class.getName(), "setToken", "parameter => null (token)");
            // A null token clears the stored one, so later operations are given a null
            // AuthorizationToken.
            mAuthorizationToken = token;
        }
    }

    // ---------------------------------------------------------------------------------------------------

    private String setParameterObject(HashMap<String, Object> parameterMap,
                                     String parameterName, boolean isRequired) {
        // While disabled this returns "" without reading the map, so one error stops later String
        // settings from being read. Otherwise a present but null or non-String value records
        // comment 2 and result 901, and a missing required key records comment 3.
        String value = "";
        if (!isEnable()) {
            return value;
        }
        if (parameterMap.containsKey(parameterName)) {
            Object obj = parameterMap.get(parameterName);
            if (obj != null) {
                if (obj instanceof String) {
                    String text = (String) obj;
                    // For ConvertContentType an empty string becomes "jpeg". Any text other than
                    // jpeg, pdl or thumbnail is still returned but records comment 2 and result
                    // 901.
                    if ("ConvertContentType".equals(parameterName)) {
                        if (text.length() == 0)	{
                            text = "jpeg";
                        }
                        if (text.equals("jpeg")
                        || text.equals("pdl")
                        || text.equals("thumbnail")) {
                            value = text;
                        }
                        else {
                            mCommentCode = 2;
                            mInternalResult = 901;
                            value = text;
                        }
                    }
                    else if ("UserAgent".equals(parameterName)) {
                        // An empty UserAgent counts as an error and leaves the value "". An absent
                        // UserAgent is accepted as "".
                        if (text.isEmpty()) {
	                		mCommentCode = 2;
                            mInternalResult = 901;
	                    }
	                    else {
                            value = text;
	                    }
                    } else {
                        value = text;
                    }
                } else {
                    mCommentCode = 2;
                    mInternalResult = 901;
                }
            } else {
                mCommentCode = 2;
                mInternalResult = 901;
            }
        } else {
            if (isRequired) {
                mCommentCode = 3;
                mInternalResult = 901;
            }
            else {
                // An absent ConvertContentType defaults to "jpeg"; other absent optional Strings
                // default to "".
                if ("ConvertContentType".equals(parameterName)) {
                    value = "jpeg";
                }
            }
        }

        return value;
    }

    private Integer setParameterObject(HashMap<String, Object> parameterMap,
                                     String parameterName, int defaultInt, int minInt, int maxInt, boolean isRequired) {
        // Values are clamped to minInt..maxInt rather than rejected. While disabled, or when the
        // value is not an Integer, the default is returned; only the wrong-type case records 901.
        Integer value = defaultInt;
        if (!isEnable()) {
            return value;
        }
        if (parameterMap.containsKey(parameterName)) {
            Object obj = parameterMap.get(parameterName);
            if (obj != null && obj instanceof Integer) {
                int number = (Integer) obj;
                if (number < minInt) {
                    value = minInt;
                } else if (number > maxInt) {
                    value = maxInt;
                } else {
                    value = number;
                }
            } else {
                mCommentCode = 2;
                mInternalResult = 901;
            }
        } else {
            if (isRequired) {
                mCommentCode = 3;
                mInternalResult = 901;
            }
        }

        return value;
    }

    private Object setParameterObject(HashMap<String, Object> parameterMap,
                                      String parameterName, Class<?> parameterClass, Object defaultObject) {
        // Unlike the other overloads, this one has no isEnable check, so it reads its key even
        // after an earlier error. An absent key with a null default counts as an error with
        // comment 2, not comment 3.
        Object value = defaultObject;
        if (parameterMap.containsKey(parameterName)) {
            Object object = parameterMap.get(parameterName);
            if (object != null && parameterClass.isInstance(object)) {
                value = object;
            } else {
                mCommentCode = 2;
                mInternalResult = 901;
            }
        } else {
            if (defaultObject == null) {
                mCommentCode = 2;
                mInternalResult = 901;
            }
        }

        return value;
    }

    /**
     * The SAF download tree Uri from initialize. deleteDownloadFolder looks for the Download
     * folder under it, and startDownload passes it to each DownloadOperation.
     */
    public Uri mDownloadDataUri;
    /**
     * The content type as accepted by initialize, "jpeg" by default. It is forwarded to the upload
     * operation as ConvertContentType.
     */
    public String mContentType;

    /**
     * This and the getters below return the values as clamped by initialize, not the raw settings;
     * the read timeout is always 0.
     */
    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public int getRetryMinInterval() {
        return mRetryMinInterval;
    }

    public int getRetryMaxInterval() {
        return mRetryMaxInterval;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public int getMaxConnectionCount() {
        return mMaxConnectionCount;
    }
}
