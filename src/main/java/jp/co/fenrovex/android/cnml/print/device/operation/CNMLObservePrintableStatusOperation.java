/*
 * Polls a device's printable status through native calls on a cancelable task, and reports each
 * reading and a final result to a registered receiver. The constructor fixes the target address,
 * optional MAC, interval, repeat flag, address family and SNMP settings. setReceiver may be called
 * at any time, and each callback uses whatever receiver is current. run first checks reachability
 * and wakes the device, then loops: open a native handle, optionally match the MAC, read the
 * status, close the handle, notify, and sleep until canceled or not repeating. Both exits from
 * run, normal and by a throwable, send one finish notice with the last status and result code.
 */
package jp.co.fenrovex.android.cnml.print.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.device.SearchSettings;
import app.net.IpVersion;
import app.task.CancelableTask;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;

/**
 * 印刷実行状況をモニタするOperationクラス.
 *
 */
public class CNMLObservePrintableStatusOperation extends CancelableTask {

    /**
     * 印刷実行状況をモニタするOperationのNotifyを受け取るインターフェース.
     *
     */
    public interface ObservePrintableStatusReceiver {
        /**
         * 印刷実行状況が取れた時点で途中経過を返す.
         * @param operation
         *        これを呼び出すCNMLObservePrintableStatusOperationインスタンス
         *
         * @param printableStatus
         *        印刷実行状況ステータス.
         *
         * @param result
         *        CNMLResultCode結果コード.
         */
        void observePrintableStatusNotify(@NonNull
                                          CNMLObservePrintableStatusOperation operation,
                                          int printableStatus, int result);

        /**
         * 印刷実行状況をモニタするOperationの通信終了を通知する.
         *
         * @param operation
         *        これを呼び出すCNMLObservePrintableStatusOperationインスタンス
         *
         * @param printableStatus
         *        印刷実行状況ステータス.
         *
         * @param result
         *        CNMLResultCode結果コード.
         */
        void observePrintableStatusFinishNotify(@NonNull
                                                CNMLObservePrintableStatusOperation operation,
                                                int printableStatus, int result);
    }

    /** 対象デバイスのIPアドレス. */
    @Nullable
    public final String mAddress;

    /** 対象デバイスのMACアドレス. */
    @Nullable
    public final String mMacAddress;

    /** ポーリング周期. */
    public final long mPollingInterval;

    /** ポーリング継続フラグ. */
    public final boolean mRepeatFlag;

    /** IpVersion. */
    @NonNull
    public final IpVersion mAddressFamily;

    /** SNMPファンクション設定. */
    @NonNull
    public final SearchSettings mSnmpSettingInfo;

    /** ステータスを返すレシーバ. */
    @Nullable
    public ObservePrintableStatusReceiver mReceiver = null;

    /**
     * コンストラクタ.
     *
     * @param address
     *        ステータスを取得する対象デバイスのIPアドレス< br/>
     *        (IPv4, IPv6アドレス)
     *
     * @param macAddress
     *        ステータスを取得する対象デバイスのMACアドレス.
     *
     * @param interval
     *        ステータスをモニタリングする間隔.
     *
     * @param isRepeat
     *        ステータスのモニタリングを間隔をおきに繰り返すかどうかのフラグ.
     *
     * @param addressFamily
     *        IpVersion.
     *
     * @param snmpSettingInfo
     *        SNMPファンクション設定.
     *
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public CNMLObservePrintableStatusOperation(
        @Nullable String address, @Nullable String macAddress, long interval,
        boolean isRepeat, @NonNull IpVersion addressFamily, @NonNull SearchSettings snmpSettingInfo
    ) {
        // All of these fields are final, so the polling parameters cannot change once run starts;
        // mReceiver is the only mutable member.
        mAddress         = address;
        mMacAddress      = macAddress;
        mPollingInterval = interval;
        mRepeatFlag      = isRepeat;
        mAddressFamily   = addressFamily;
        mSnmpSettingInfo = snmpSettingInfo;
    }

    /**
     * 印刷実行状況をモニタするOperationのNotifyを受け取るインターフェースを登録する.
     *
     * @param receiver
     *        ObservePrintableStatusReceiver を実装したクラス.
     */
    public void setReceiver(@Nullable ObservePrintableStatusReceiver receiver) {
        // Locks on this, the same monitor that finishNotice holds, so swapping the receiver cannot
        // interleave with the finish callback.
        synchronized (this) {
            mReceiver = receiver;
        }
    }

    /**
     * 通信タスク実行.
     */
    @Override
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public void run() {
        // 印刷実行状況の初期値
        long retPrintableStatus = 9L;
        // 結果コード(0: 成功, 1: 失敗)
        int resultCode         = 0;
        // Set by any failure or by an early cancel; the loop tests it first, so a failure found in
        // one pass ends the loop at the top of the next.
        boolean finishFlag     = false;
        // オープン失敗時はハンドルをクローズしない
        boolean closeHandle    = true;

        // Holds at most one open native handle; it is nulled after closing so the close after the
        // loop does not run again on the same handle.
        Object cnmlObservePrintableStatusHandle = null;

        try {
            // デバイスと通信できない場合は失敗
            boolean needWake = CNMLNetwork.canCheckDevice(mAddress);
            // When the device can be checked it is woken first; if the task was canceled during
            // the wake-up, the loop is skipped and only the finish notice goes out.
            if (needWake) {
                // デバイスを起こす
                CNMLNetwork.deviceWakeUp(mAddress, mAddressFamily);
                // キャンセルされている場合は終了
                if (super.isCanceled()) {
                    finishFlag = true;
                }
            }
            else {
                // Unreachable device: the receiver gets one progress call with the initial status
                // and result 1, then the finish notice repeats the same pair.
                resultCode = 1;
                // レシーバーが登録されている時、失敗を通知
                ObservePrintableStatusReceiver receiver = mReceiver;
                if (receiver != null) {
                    receiver.observePrintableStatusNotify(this,
                            (int) retPrintableStatus,
                            resultCode
                    );
                }
                finishFlag = true;
            }

            // キャンセルされるまで繰り返し(失敗時は終了)
            while (true) {
                // 失敗時は終了
                if (finishFlag) {
                    break;
                }

                // キャンセルされている場合は終了
                if (super.isCanceled()) {
                    break;
                }

                // A new handle is opened on each pass; success is judged by the result code read
                // right after the call, not by the returned object.
                cnmlObservePrintableStatusHandle = nativeCnmlObservePrintableStatusOpen(
                    mAddress, 100, mSnmpSettingInfo.host,
                    mAddressFamily.value,
                    mSnmpSettingInfo.searchType.value, mSnmpSettingInfo.name,
                    mSnmpSettingInfo.scope.value, mSnmpSettingInfo.protocol.value, mSnmpSettingInfo.label,
                    mSnmpSettingInfo.mode.value, mSnmpSettingInfo.tag);

                // エラー発生時はループ終了
                resultCode = nativeCnmlObservePrintableStatusGetLastResult();
                if (resultCode != 0) {
                    // The open failed, so the handle is not closed after the loop; continue
                    // returns to the top, where finishFlag breaks out.
                    closeHandle = false;
                    finishFlag = true;
                    continue;
                }

                // macAddressの比較
                if (mMacAddress != null) {
                    // Runs only when a MAC was given; a null reading, a mismatch or a nonzero
                    // result code each force resultCode to 1 and end the loop, and the open handle
                    // is then closed after it.
                    String macAddress = nativeCnmlObservePrintableStatusGetMacAddress(
                            cnmlObservePrintableStatusHandle);
                    resultCode = nativeCnmlObservePrintableStatusGetLastResult();
                    if (macAddress == null) {
                        resultCode = 1;
                        finishFlag = true;
                        continue;
                    }
                    if (!macAddress.equals(mMacAddress)) {
                        resultCode = 1;
                        finishFlag = true;
                        continue;
                    }
                    if (resultCode != 0) {
                        resultCode = 1;
                        finishFlag = true;
                        continue;
                    }
                }

                // ステータス取得
                retPrintableStatus = nativeCnmlObservePrintableStatusGetPrintableStatus(
                        cnmlObservePrintableStatusHandle);

                // The status read above is kept even when this code is nonzero, so the finish
                // notice carries that status with the failing code, and the handle is closed after
                // the loop.
                resultCode = nativeCnmlObservePrintableStatusGetLastResult();
                if (resultCode != 0) {
                    finishFlag = true;

                    continue;
                }
                // Closing before the callback and the sleep keeps no handle open between polls;
                // nulling it stops the close after the loop from repeating.
                if (cnmlObservePrintableStatusHandle != null) {
                    nativeCnmlObservePrintableStatusClose(cnmlObservePrintableStatusHandle);
                    cnmlObservePrintableStatusHandle = null;
                }

                // レシーバーが登録されている時、ステータスを通知
                ObservePrintableStatusReceiver receiver = mReceiver;
                // The receiver is copied to a local without the lock, so a concurrent setReceiver
                // only affects later calls.
                if (receiver != null) {
                    receiver.observePrintableStatusNotify(this,
                            (int) retPrintableStatus,
                            resultCode
                    );
                }

                // 繰り返し取得しない場合は終了
                if (!mRepeatFlag) {
                    // Single-shot mode: one successful reading is reported, then the finish notice
                    // repeats it with result 0.
                    break;
                }
                // 通信間隔秒待つ
                try {
                    // Example: with an interval of 5000 the next open comes about five seconds
                    // after this notification, plus the time the native calls take.
                    Thread.sleep(mPollingInterval);
                } catch (InterruptedException ie) {
                    // 割り込まれた場合はキャンセル扱いとし、ループの先頭で終了
                    super.setCancelFlagTrue();
                }
            }
        } catch (Throwable t) {
            // On any throwable, the open handle is closed regardless of closeHandle, the receiver
            // still gets its finish notice, and the throwable is rethrown to the caller of run.
            if (cnmlObservePrintableStatusHandle != null) {
                nativeCnmlObservePrintableStatusClose(cnmlObservePrintableStatusHandle);
            }
            finishNotice((int) retPrintableStatus, resultCode);
            throw t;
        }

        // Reached on normal exit; a handle left open by a failed MAC or status check is closed
        // here, while a failed open is skipped.
        if (closeHandle && cnmlObservePrintableStatusHandle != null) {
            nativeCnmlObservePrintableStatusClose(cnmlObservePrintableStatusHandle);
        }

        // 終了通知
        finishNotice((int) retPrintableStatus, resultCode);
    }

    /*
     * 終了通知.
     *
     * @param retPrintableStatus
     *        印刷実行状況ステータス.
     *
     * @param retResultCode
     *        CNMLResultCode結果コード.
     */

    private void finishNotice(int retPrintableStatus, int retResultCode) {
        // Unlike the progress calls, this reads mReceiver under the lock, so the finish callback
        // runs while holding this monitor; a setReceiver call made from inside it re-enters the
        // same lock, which Java allows.
        synchronized (this) {
            // レシーバーが登録されている時、終了を通知
            if (mReceiver != null) {
                mReceiver.observePrintableStatusFinishNotify(this,
                        retPrintableStatus,
                        retResultCode
                );
            }
        }
    }

    /* 以下ネイティブ関数群 */

    /**
     * モジュールロード.
     */
    static {
        // Loads the native library when the class is initialized, before any native method here
        // can run; if the library cannot be loaded, class initialization fails.
        System.loadLibrary("mprint");
    }

    /**
     * 対象デバイスとの通信を開始する.
     *
     * @param address Operationがステータスを取得する対象デバイスのIPアドレス
     *        (IPv4, IPv6アドレス)
     * @param pollingInterval Operationがステータスを取得するポーリング間隔.
     * @param snmpAddress SNMPアドレス.
     * @param addressFamily IPバージョン.
     * @param snmpVersion SNMPバージョン.
     * @param community コミュニティ.
     * @param snmpAuth SNMP認証レベル.
     * @param authPassword パスワード.
     * @param label ユーザネーム.
     * @param protocol プロトコル.
     * @param privPassword プライベートパスワード.
     * @return object対象デバイスとの通信情報
     */
    @Nullable
    public static native Object nativeCnmlObservePrintableStatusOpen(@Nullable String address,
            long pollingInterval, @Nullable String snmpAddress, long addressFamily,
            long snmpVersion,
            @Nullable String community, long snmpAuth,
            long authPassword, @Nullable String label, long protocol,
            @Nullable String privPassword);

    /**
     * handleのクローズ.
     *
     * @param handle
     *        クローズ対象のhandle.
     */
    public static native void nativeCnmlObservePrintableStatusClose(@Nullable Object handle);

    /**
     * 最後に実行された処理の結果をとる.
     *
     * @return retval 最後に実行した処理の結果
     */
    public static native int nativeCnmlObservePrintableStatusGetLastResult();

    /**
     * mac addressをとる.
     *
     * @param handle 操作対象のhandle
     * @return retval mac address
     */
    @Nullable
    public static native String nativeCnmlObservePrintableStatusGetMacAddress(
            @Nullable Object handle);

    /**
     * 印刷実行状況をとる.
     *
     * @param handle 操作対象のhandle
     * @return retval 印刷実行状況ステータス
     */
    public static native long nativeCnmlObservePrintableStatusGetPrintableStatus(
            @Nullable Object handle);
    /* ここまでネイティブ関数群 */
}
