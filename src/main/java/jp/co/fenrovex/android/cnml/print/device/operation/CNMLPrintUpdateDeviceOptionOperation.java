/*
 * Reads device options from a map, then asks native code for printer info and the
 * user-authentication support type, and hands the outcome to a receiver once per run. The
 * constructor only stores the map. run extracts the address, queue name, family name, language
 * code and IP version, and stops with result 1 if any of them is missing or has the wrong type.
 * Otherwise it reports the printer-info result code. When that code is 0 and the support type is
 * valid, it also reports a support-type string under the key UserAuthenticationSupportType.
 */
package jp.co.fenrovex.android.cnml.print.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.codes.ResultCodes;
import app.log.Log2;
import app.net.IpVersion;
import app.printer.support.job.DeviceOptionKey;
import app.task.CancelableTask;

import java.util.HashMap;

/**
 * デバイスオプションを更新するOperationクラス.
 *
 */
public class CNMLPrintUpdateDeviceOptionOperation extends CancelableTask {

    /**
     * デバイスオプション更新のNotifyを受け取るインターフェース.
     *
     */
    public interface UpdateDeviceOptionReceiver {
        /**
         * デバイスオプション更新の終了を通知する.
         *
         * @param operation
         *        これを呼び出すCNMLPrintUpdateDeviceOptionOperationインスタンス
         * @param supportInfo
         *        デバイスオプション.
         * @param resultCode
         *        CNMLResultCode結果コード.
         */
        void updateDeviceOptionOperationFinishNotify(
            @NonNull CNMLPrintUpdateDeviceOptionOperation operation,
            @NonNull HashMap<String, String> supportInfo,
            int resultCode
        );
    }

    /** デバイスオプション. */
    @Nullable
    public final HashMap<DeviceOptionKey, Object> mInfo;

    /** デバイスオプションを返すレシーバ. */
    @Nullable
    public UpdateDeviceOptionReceiver mReceiver = null;

    /**
     * コンストラクタ.
     *
     * @param info
     *        デバイスオプション.
     */
    public CNMLPrintUpdateDeviceOptionOperation(
        @Nullable HashMap<DeviceOptionKey, Object> info) {
        mInfo = info;
    }

    /**
     * デバイスオプション更新のNotifyを受け取るインターフェースを登録する.
     *
     * @param receiver UpdateDeviceOptionReceiver を実装したクラス
     */
    public void setReceiver(@Nullable UpdateDeviceOptionReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * 通信タスク実行.
     */
    @Override
    public void run() {
        // Starts empty and is passed to the receiver even on failure, so the receiver sees either
        // no entry or exactly one.
        HashMap<String, String> supportInfo = new HashMap<>();
        // 結果コード(0: 成功, 1: 失敗)
        int resultCode = 1;
        if (mInfo != null) {
            String address = null;
            String cupsQueueName = null;
            String familyName = null;
            Integer languageCode = null;
            // This UNSPECIFIED default survives only when an earlier cast throws; a missing key
            // makes get return null, and the run then ends with result 1.
            IpVersion addressFamily = IpVersion.UNSPECIFIED;
            try {
                // A value of the wrong type throws ClassCastException here; it is logged, the
                // values cast before it are kept and the rest stay null, which the check below
                // turns into result 1.
                address = (String) mInfo.get(DeviceOptionKey.ADDRESS);
                cupsQueueName = (String) mInfo.get(DeviceOptionKey.CUPS_QUEUE_NAME);
                familyName = (String) mInfo.get(DeviceOptionKey.FAMILY_NAME);
                languageCode = (Integer) mInfo.get(DeviceOptionKey.LANGUAGE_CODE);
                addressFamily = (IpVersion) mInfo.get(DeviceOptionKey.ADDRESS_FAMILY);
            } catch (Exception e) {
                Log2.printTrace(e);
            }

            // メンバが1つでもnullであれば処理中止。
            if ((address != null) && (cupsQueueName != null) && (familyName != null) &&
                (languageCode != null) && (addressFamily != null)) {
                // This code becomes the reported result; the support-type call below never changes
                // it.
                resultCode = nativeCnopGetPrinterInfo(address, cupsQueueName, familyName,
                        languageCode);
                if (resultCode == 0) {
                    // 100 is passed as the timeout argument.
                    int supportType = nativeCnopGetUserAuthenticationSupportType(address,
                                          100, addressFamily.value, familyName);
                    // Only values in validIntCodes produce an entry. Example: 2 and 3 both map to
                    // "2", 1 maps to "1", and any other valid value maps to "0".
                    if (ResultCodes.validIntCodes.contains(supportType)) {
                        String strSupportType;
                        switch (supportType) {
                        case 1:
                            strSupportType = "1";
                            break;
                        case 2:
                        case 3:
                            strSupportType = "2";
                            break;
                        default:
                            strSupportType = "0";
                            break;
                        }
                        supportInfo.put("UserAuthenticationSupportType", strSupportType);
                    }
                }
            }
        }

        // The receiver is copied to a local once and called on every run, including when mInfo is
        // null, in which case it gets an empty map and result 1.
        UpdateDeviceOptionReceiver receiver = mReceiver;
        if (receiver != null) {
            receiver.updateDeviceOptionOperationFinishNotify(this, supportInfo, resultCode);
        }
    }

    /* 以下ネイティブ関数群 */

    /**
     * モジュールロード.
     */
    static {
        // Loads the native library when the class is initialized, before either native method can
        // be called; if it cannot be loaded, class initialization fails.
        System.loadLibrary("mprint");
    }

    /**
     * プリンタ情報を取得する.
     *
     * @param hostName ホスト名
     * @param cupsQueueName CUPSキュー名
     * @param familyName デバイスファミリ名
     * @param languageCode 言語コード
     * @return retval 結果コード #CNMLResultCode
     */
    public static native int nativeCnopGetPrinterInfo(@Nullable String hostName,
               @Nullable String cupsQueueName, @Nullable String familyName, int languageCode);
    /**
     * 対象デバイスのプロトコルに対応したデバイス認証サポート情報を取得する.
     *
     * @param strAddress IPアドレス
     * @param timeout タイムアウト値
     * @param addressFamily #IpVersion
     * @param familyName デバイスファミリ名
     * @return retval デバイス認証サポート種別
     */
    public static native int nativeCnopGetUserAuthenticationSupportType(
              @Nullable String strAddress, long timeout, long addressFamily, @Nullable String familyName);
    /* ここまでネイティブ関数群 */
}
