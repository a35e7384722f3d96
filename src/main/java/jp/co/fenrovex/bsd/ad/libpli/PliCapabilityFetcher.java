/*
 * Starts a native PLI capability fetch and passes three type codes back to a caller through static
 * entry points. fetchCapability stores the callback in the static sCallback before the native
 * call, and onResult and onError read whatever sCallback holds when they run, so a second request
 * replaces the first one's callback. Both entry points count down the callback's latch. onResult
 * first fills pliValues and sets success[0].
 */
package jp.co.fenrovex.bsd.ad.libpli;

import app.printer.search.PliCapabilityCallback;

import java.util.UUID;

public class PliCapabilityFetcher {

    // PLI用情報取得機能 メソッド処理結果の情報種別
    // 協定書の情報種別
    public static final int PLI_AGREEMENT_TYPE_NOT_SUPPORT = 0X00;
    public static final int PLI_AGREEMENT_TYPE_TYPEA = 0X01;
    public static final int PLI_AGREEMENT_TYPE_TYPEB = 0X02;
    // アンケートの情報種別
    public static final int PLI_QUESTIONNAIRE_TYPE_NOT_SUPPORT = 0X00;
    public static final int PLI_QUESTIONNAIRE_TYPE_QUESTIONNAIRE_1 = 0X01;
    public static final int PLI_QUESTIONNAIRE_TYPE_QUESTIONNAIRE_2 = 0X02;
    // アンケート回答レコードの情報種別
    public static final int PLI_QUESTIONNAIRE_RECORD_TYPE_NOT_SUPPORT = 0X00;
    public static final int PLI_QUESTIONNAIRE_RECORD_TYPE_TYPEA = 0X01;
    public static final int PLI_QUESTIONNAIRE_RECORD_TYPE_TYPEB = 0X02;

    //取得完了時のコールバック
    public interface FetchCallback {};
    /**
     * Holds the latest request's callback; it has to be a PliCapabilityCallback, since both entry
     * points cast it to that type.
     */
    public static FetchCallback sCallback;
    //シングルトンインスタンス
    public static final PliCapabilityFetcher sSingleton= new PliCapabilityFetcher();

    private native int fetchPliCapability(String requestUrl, String deviceId, String jobId);

    public static PliCapabilityFetcher getInstance() {
        synchronized (PliCapabilityFetcher.class) {
            return sSingleton;
        }
    }

    public void fetchCapability(String requestUrl, String deviceId, FetchCallback cb) {
        if (requestUrl == null || deviceId == null || cb == null) {
            throw new IllegalArgumentException("there is null argument(s)");
        }

        // コールバック注意
        sCallback = cb;
        // A fresh random UUID is sent as the job id on each call; sCallback is already set at this
        // point.
        fetchPliCapability(requestUrl, deviceId, UUID.randomUUID().toString());
    }

    public static void onResult(int agreement, int questionnaire, int questionnaire_record) {
        // Listenerに取得成功とレスポンスを返す
        PliCapabilityCallback castCb = (PliCapabilityCallback) sCallback;
        castCb.pliValues[0] = agreement;
        castCb.pliValues[1] = questionnaire;
        castCb.pliValues[2] = questionnaire_record;
        // success[0] is set before countDown, so a thread released by the latch sees the stored
        // values.
        castCb.success[0] = true;
        castCb.latch.countDown();
    }

    public static void onError() {
        // Listenerに取得完了を通知する
        PliCapabilityCallback castCb = (PliCapabilityCallback) sCallback;
        if (castCb != null) {
            // Releases the waiter without setting success[0], so the flag keeps its prior value;
            // nothing happens if no callback is set.
            castCb.latch.countDown();
        }
    }

}
