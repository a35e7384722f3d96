/*
 * Sends questionnaire bytes through a native call and reports the outcome to one SendCallback held
 * in a static field. sendQuestionnaire stores the callback before the native call.
 * onQestionnaireSend then reports 0, while onQestionnaireSendError logs a QuestionnaireSendingNG
 * event for the current printer and reports -1. encryptAES is a standalone AES/CBC helper.
 */
package jp.co.fenrovex.bsd.ad.libpli;

import android.util.Log;

import app.device.printer.PrinterManager;
import app.notice.SettingsStore;
import app.util.EventLogger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class QuestionnaireSender {

    //アンケート送信完了時のコールバック
    public interface SendCallback {
        void onResult(int result);
    };
    public static SendCallback sCallback;
    //シングルトンインスタンス
    public static final QuestionnaireSender sSingleton= new QuestionnaireSender();

    private native int SendQuestionnaire(String requestUrl, String deviceId, String jobId, byte[] questionnaire, int qsize);

    public static QuestionnaireSender getInstance() {
        synchronized (QuestionnaireSender.class) {
            return sSingleton;
        }
    }

    public void sendQuestionnaire(String requestUrl, String deviceId, SendCallback cb, byte[] questionnaire, int record) {
        // record may be zero but not negative; it is passed as qsize and is not compared with
        // questionnaire.length.
        if (requestUrl == null || deviceId == null || cb == null || questionnaire == null || record < 0) {
            throw new IllegalArgumentException("there is null argument(s)");
        }

        // コールバック注意
        sCallback = cb;
        // A new random UUID serves as the job id for each send.
        SendQuestionnaire(requestUrl, deviceId, UUID.randomUUID().toString(), questionnaire, record);
    }


    public static void onDebug(String message) {
        // ログデバッグ用
    }


    public static void onQestionnaireSend() {
        SendCallback castCb = sCallback;
        // There is no null check here, so a missing callback surfaces as a NullPointerException
        // from this call.
        castCb.onResult(0);
    }


    public static void onQestionnaireSendError() {
        SendCallback castCb = sCallback;
        if (castCb != null) {
            // The event is logged before the callback runs, using a PrinterManager built from the
            // application context on each error.
            PrinterManager manager = new PrinterManager(MyApplication.getAppContext());
            EventLogger.logEvent(manager.getCurrentPrinter(), SettingsStore.getInstance(), "QuestionnaireSendingNG", 1);
            castCb.onResult(-1);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * AESアルゴリズムで暗号化を行う.
     * @param target 暗号化対象のデータ
     * @param key 共通鍵
     * @param iv 初期ベクトル
     * @return 暗号化されたデータ
     */
    public static byte[] encryptAES(byte[] target, byte[] key, byte[] iv) {

        try {
            // 暗号化
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding adds 1 to 16 bytes, so 20 input bytes give 32 bytes of output and 32
            // give 48.
            byte[] result = cipher.doFinal(target);
            return result;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e){

            // Failures are logged under the class's simple name and produce null.
            Log.e(QuestionnaireSender.class.getSimpleName(), Log.getStackTraceString(e));
        }

        // 例外発生時はnullを返す
        return null;

    }

}
