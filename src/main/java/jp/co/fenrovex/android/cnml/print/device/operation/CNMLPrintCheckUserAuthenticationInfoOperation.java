/*
 * Checks a user's authentication details against a printer through a native call, run as a
 * cancelable task. The constructor keeps a map of parameters, and run reads six values from it. It
 * calls nativeCnopCheckUserAuthenticationInfo only when all six are present, then hands the result
 * code to the receiver given to setReceiver. The result stays 1, the failure code, when the map is
 * null or any value is missing or of the wrong type.
 */
package jp.co.fenrovex.android.cnml.print.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.printer.support.job.AuthParamKey;
import app.task.CancelableTask;

import java.util.HashMap;

/**
 * ユーザー認証情報を確認するOperationクラス.
 *
 */
public class CNMLPrintCheckUserAuthenticationInfoOperation extends CancelableTask {

    /**
     * ユーザー認証情報確認のNotifyを受け取るインターフェース.
     *
     */
    public interface CheckUserAuthenticationInfoOperationReceiver {
        /**
         * ユーザー認証情報確認の終了を通知する.
         *
         * @param operation
         *        これを呼び出すCNMLPrintCheckUserAuthenticationInfoOperationインスタンス
         * @param resultCode
         *        CNMLResultCode結果コード.
         */
        void checkUserAuthenticationInfoOperationFinishNotify(
            @NonNull CNMLPrintCheckUserAuthenticationInfoOperation operation, int resultCode);
    }

    /** 認証パラメータ. */
    @Nullable
    public final HashMap<AuthParamKey, Object> mParams;

    /** 結果を返すレシーバ. */
    @Nullable
    public CheckUserAuthenticationInfoOperationReceiver mReceiver = null;

    /**
     * コンストラクタ.
     *
     * @param params
     *        認証パラメータ.
     */
    public CNMLPrintCheckUserAuthenticationInfoOperation(@Nullable HashMap<AuthParamKey, Object> params) {
        // The caller's map itself is kept, so changes made to it before run executes are what run
        // reads.
        mParams = params;
    }

    /**
     * ユーザー認証情報確認のNotifyを受け取るインターフェースを登録する.
     *
     * @param receiver CheckUserAuthenticationInfoOperationReceiver を実装したクラス
     */
    public void setReceiver(@Nullable CheckUserAuthenticationInfoOperationReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * 通信タスク実行.
     */
    @Override
    public void run() {
        // 結果コード(0: 成功, 1: 失敗)
        int resultCode = 1;
        if (mParams != null) {
            String address = null;
            String cupsQueueName = null;
            String familyName = null;
            Integer languageCode = null;
            String userName = null;
            String password = null;
            // A value of the wrong type makes its cast throw ClassCastException. It is only
            // logged: values read before it keep their contents and the later ones stay null, so
            // the check below fails and the result stays 1.
            try {
                address = (String) mParams.get(AuthParamKey.ADDRESS);
                cupsQueueName = (String) mParams.get(AuthParamKey.CUPS_QUEUE_NAME);
                familyName = (String) mParams.get(AuthParamKey.FAMILY_NAME);
                languageCode = (Integer) mParams.get(AuthParamKey.LANGUAGE_CODE);
                userName = (String) mParams.get(AuthParamKey.USER_NAME);
                password = (String) mParams.get(AuthParamKey.PASSWORD);
            } catch (Exception e) {
                Log2.printTrace(e);
            }

            // メンバが1つでもnullであれば処理中止。
            if ((address != null) && (cupsQueueName != null) && (familyName != null) &&
                (languageCode != null) && (userName != null) && (password != null)) {
                // languageCode is unboxed to int here. The native result replaces the default 1,
                // so for example 0 reports success.
                resultCode = nativeCnopCheckUserAuthenticationInfo(address, cupsQueueName, familyName,
                        languageCode, userName, password);
            }
        }

        // The receiver is read once into a local, so a setReceiver(null) from another thread
        // between the check and the call cannot cause a NullPointerException. The receiver is
        // called on whichever thread runs this task.
        CheckUserAuthenticationInfoOperationReceiver receiver = mReceiver;
        if (receiver != null) {
            receiver.checkUserAuthenticationInfoOperationFinishNotify(this, resultCode);
        }
    }

    /* 以下ネイティブ関数群 */

    /**
     * モジュールロード.
     */
    static {
        // The library is loaded once, when the class is first initialized. If it cannot be found,
        // an UnsatisfiedLinkError surfaces at that first use of the class.
        System.loadLibrary("mprint");
    }

    /**
     * ユーザー認証情報を確認する.
     *
     * @param hostName ホスト名
     * @param cupsQueueName CUPSキュー名
     * @param familyName デバイスファミリ名
     * @param languageCode 言語コード
     * @param userName ユーザー名
     * @param password パスワード
     * @return retval 結果コード #CNMLResultCode
     */
    public static native int nativeCnopCheckUserAuthenticationInfo(@Nullable String hostName,
               @Nullable String cupsQueueName, @Nullable String familyName, int languageCode,
               @Nullable String userName, @Nullable String password);
    /* ここまでネイティブ関数群 */
}
