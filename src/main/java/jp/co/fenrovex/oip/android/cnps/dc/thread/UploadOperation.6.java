package jp.co.fenrovex.oip.android.cnps.dc.thread;

import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;
import net.jalvovia.client2.Cancelable;
import net.jalvovia.client2.HttpResponse;
import net.jalvovia.client2.UploadProgressListener;
import org.json.JSONObject;

/**
 * ドキュメントのアップロードとコンバートジョブの登録を行うクラス
 *
 */
public class UploadOperation extends CbioOperation implements HttpPostListener,
                                             Cancelable,
                                             UploadProgressListener {

    public HttpPostListener mListener = null;

    public String mIndexFileURL;

    /** ドキュメントID */
    public String mDocumentId;

    /** ドキュメントURL */
    public String mDocumentURL;

    /** ドキュメントPUTURL */
    public String mPutDocumentURL;

    /** コンバートジョブID */
    public String mConvertJobId;

    /** コンバートジョブURL */
    public String mConvertjobURL;

    /** プリントチケットPUTURL */
    public String mPutTicketURL;

    public boolean mBreakFlag;

    public long mStart;

    public HashMap<String, Object> mParameter;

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

        String targetId = currentProcess;

        // Step order: UPLOADPOST AND CONVERTPOST, then UPLOADPUT, then CONVERTTICKETPUT, then
        // UPLOADPOST AND CONVERTNOTIFYPOST, then the result fetch for mConvertJobId.
        if (targetId.equals("UPLOADPUT")) {

            // No cancel check here, so the ticket PUT is always sent after the upload PUT.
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

            resultGet(mConvertJobId);

        } else if (targetId.equals("UPLOADPOST AND CONVERTPOST")) {
            // UPLOADPOST AND CONVERTPOST成功時

            try {
                // The response must hold both the "document" and "convertJob" objects, or every
                // field below falls back to "".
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
                // All six fields are reset together, so a partly parsed response never leaves some
                // IDs set and others stale.
                mDocumentId = "";
                mDocumentURL = "";
                mPutDocumentURL = "";
                mConvertJobId = "";
                mConvertjobURL = "";
                mPutTicketURL = "";
            }

            // These two events go straight to the listener, skipping postNotify, so they are
            // delivered even when mBreakFlag is already true.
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

            // Checked only after the IDs are reported, so the listener still gets them on a
            // cancelled run.
            if (isCanceled()) {
                mBreakFlag = true;
                return;
            }

            // Runs even when parsing failed and the URLs are "".
            postRequest("UPLOADPUT");
        }
    }

    /**
     * 再開指定があればインデックスの取得を、なければアップロードを開始する。
     */
    @Override
    public void run() {
        mStart = System.currentTimeMillis();

        boolean blTmp;
        boolean isResume = false;
        if ( mParameter != null &&
             mParameter.containsKey("ResumeGetURLList") ) {
          // The value must be a Boolean; a null value or any other type throws here.
          blTmp = (Boolean) mParameter.get("ResumeGetURLList");
          if ( blTmp ) {
            isResume = true;
          }
        }

        // Resuming fetches the index instead and skips the whole upload chain.
        if ( isResume ) {
          resultGetIndex(mIndexFileURL);
          return;
        }

        postRequest("UPLOADPOST AND CONVERTPOST");
    }

    @Override
    public void interruptOperation() {
        // The break flag is set first, so postNotify drops events from this point on.
        setBreakFlagTrue();
        setCanceledTrue();
    }

    @Override
    public boolean isCancelled() {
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
                // Once mBreakFlag is true, progress and relayed events are dropped; it is never
                // reset in this class.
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
        // A finish or total of 0 means unknown; total 0 can also mean the upload was stopped.
        HttpPostEvent evt = new HttpPostEvent(0 /* アップロード中 */, kind, 0, finish, total, "");
        postNotify(evt);
    }

    /**
     * 中断フラグをTrueにする。
     */
    public void setBreakFlagTrue() {
        mBreakFlag = true;
    }

    /**
     * リスナーを設定する。
     *
     * @param listener データ取得後イベントリスナー
     */
    public void setListener(HttpPostListener listener) {
        mListener = listener;
    }

    public void setParams(HashMap<String, Object> params) {
        mParameter = params;
    }

}
