/*
 * Checks that a device can be reached, wakes it, then reads its status bits through native calls,
 * optionally confirming its MAC address first, and reports each reading to a receiver. Each loop
 * pass opens a native handle, reads the MAC and status, closes the handle, notifies the receiver
 * and sleeps for mPollingInterval. After every native call, nativeCnmlDeviceObserveGetLastResult
 * gives that call's result code. The loop ends on cancel or any nonzero result, or after one pass
 * when mRepeatFlag is false. The finally block closes any handle still open and sends the finish
 * notification under the object's lock, which setReceiver also takes.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.device.SearchSettings;
import app.net.IpVersion;
import app.task.CancelableTask;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;

/**
 * デバイス状態監視Operation<br>
 */
public class CNMLObserveDeviceStatusOperation extends CancelableTask {
    static {
        // The native methods below bind to this library, so it must be loaded before any of them
        // runs; the static block loads it once, when the class loads.
        System.loadLibrary("mprint");
    }

    /**
     * Passed to the CNMLNetwork reachability check, to the wake-up call and to every native open;
     * it may be null.
     */
    @Nullable
    public final String       mAddress;

    /**
     * When null, the MAC comparison is skipped and any device that answers at mAddress is
     * accepted.
     */
    @Nullable
    public final String mMacAddress;

    /**
     * Passed directly to Thread.sleep between passes, so it is in milliseconds and must not be
     * negative.
     */
    public final long         mPollingInterval;

    /**
     * When false, run() makes exactly one reading and then finishes.
     */
    public final boolean      mRepeatFlag;

    @NonNull
    public final IpVersion mAddressFamily;

    @NonNull
    public final SearchSettings mSnmpSettingInfo;

    /**
     * Not final so setReceiver can replace or clear it while run() is working; the loop copies it
     * to a local before each per-pass notify.
     */
    @Nullable
    public ObserveReceiver    mReceiver;

    /**
     * Operation 通知レシーバーインターフェース<br>
     */
    public interface ObserveReceiver {
        /**
         * Operation完了時 通知メソッド<br>
         * <ul>
         * <li>Operation 完了を通知します</li>
         * </ul>
         *
         * @param operation 終了した Operationのインスタンス
         * @param statusBits デバイスの状態
         * @param result 結果コード
         */
        void observeOperationFinishNotify(@NonNull CNMLObserveDeviceStatusOperation operation, long statusBits, int result);

        /**
         * デバイス状態取得時 通知メソッド<br>
         * <ul>
         * <li>取得したデバイスの状態を通知します</li>
         * </ul>
         *
         * @param operation 通知元の Operationのインスタンス
         * @param statusBits デバイスの状態
         * @param result 結果コード
         */
        void observeOperationNotify(@NonNull CNMLObserveDeviceStatusOperation operation, long statusBits, int result);
    }

    /**
     * コンストラクター<br>
     * <ul>
     * <li>初期化を行います</li>
     * </ul>
     *
     * @param address IPv4、もしくはIPv6アドレス
     * @param macAddress mac address
     * @param pollingInterval ポーリング間隔
     * @param repeatFlag true:ループする false:ループしない <br>
     * @param addressFamily アドレスファミリー
     * @param snmpSettingInfo SNMP基本設定情報構造体
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public CNMLObserveDeviceStatusOperation(@Nullable String address, @Nullable String macAddress, long pollingInterval, boolean repeatFlag, @NonNull IpVersion addressFamily, @NonNull SearchSettings snmpSettingInfo) {
        mAddress           = address;
        mMacAddress        = macAddress;
        mPollingInterval   = pollingInterval;
        mRepeatFlag        = repeatFlag;
        mAddressFamily     = addressFamily;
        mSnmpSettingInfo   = snmpSettingInfo;

        return;
    }

    //
    // Operation処理
    //
    /**
     * スレッド生成時にコールされるOperation処理<br>
     * <ul>
     * <li>デバイスの状態監視処理を行います</li>
     * <li>完了通知レシーバーが存在する場合は終了の通知を行います</li>
     * </ul>
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @Override
    public void run() {
        // Result code sent with the finish notification: 0 on success, 1 if the device check fails
        // or the MAC check fails, otherwise the code from the last failing native call.
        int    ret = 0;

        Object snmpObj    = null;

        String obtainMac = null;
        // Stays -1 in the finish notification if no status was ever read.
        long statusBits   = -1;

        try {
            // デバイス復帰を確認
            if ( CNMLNetwork.canCheckDevice( mAddress ) ) {
                // デバイスを復帰
                CNMLNetwork.deviceWakeUp( mAddress, mAddressFamily );

                // Operation処理が終了されている場合は処理を行わない
                if ( !super.isCanceled() ) {
                    // Each pass opens and closes its own native handle, so no handle is held
                    // during the sleep.
                    while ( true ) {
                        // Operation処理が終了されている、またはエラーの場合はループ終了
                        if ( ( super.isCanceled() ) ||
                             ( ret != 0 ) ) {
                            break;
                        } else {
                            // Do Nothing
                        }

                        // The settings object is unpacked into strings and the numeric value
                        // fields of its enum-like members, because the native side takes only
                        // strings and longs.
                        snmpObj = nativeCnmlObserveOpen(
                            mAddress,
                            100,
                            mSnmpSettingInfo.host,
                            mAddressFamily.value,
                            mSnmpSettingInfo.searchType.value,
                            mSnmpSettingInfo.name,
                            mSnmpSettingInfo.scope.value,
                            mSnmpSettingInfo.protocol.value,
                            mSnmpSettingInfo.label,
                            mSnmpSettingInfo.mode.value,
                            mSnmpSettingInfo.tag
                        );

                        // Success of the open is read from the separate last-result call, not from
                        // the returned object.
                        ret = nativeCnmlDeviceObserveGetLastResult();
                        // snmpObj is set to null before breaking so that the finally block does
                        // not close a handle that failed to open.
                        if ( ret != 0 ) {
                            // オープン失敗時はクローズしない
                            snmpObj = null;

                            break;
                        }

                        if ( mMacAddress != null ) {
                            // MACアドレス取得
                            obtainMac = nativeCnmlObserveGetMacAddress( snmpObj );

                            ret = nativeCnmlDeviceObserveGetLastResult();

                            // MACアドレス一致判定
                            if ( obtainMac == null ) {
                                // A null MAC counts as a mismatch, so the result is forced to 1
                                // whatever the native code was.
                                ret = 1;

                                break;
                            } else {
                                // An exact, case-sensitive string comparison; for example "aa:bb"
                                // and "AA:BB" do not match, which ends the loop with result 1.
                                if ( !obtainMac.equals( mMacAddress ) ) {
                                    ret = 1;

                                    break;
                                } else {
                                    // Do Nothing
                                }
                            }

                            // MACアドレス取得失敗時もエラー
                            if ( ret != 0 ) {
                                // A native error reported even though the MAC matched is also
                                // turned into result 1.
                                ret = 1;

                                break;
                            }
                        } else {
                            // Do Nothing
                        }

                        // デバイスステータス取得
                        statusBits = nativeCnmlObserveGetStatusBits( snmpObj );

                        // The status bits are kept only when this code is 0; on failure the loop
                        // stops and the finish notification carries them with the failing code.
                        ret = nativeCnmlDeviceObserveGetLastResult();
                        if ( ret != 0 ) {
                            break;
                        }

                        // デバイスオブジェクトクローズ
                        if ( snmpObj != null ) {
                            // Closing here and clearing the variable lets the next pass open a
                            // fresh handle, and stops the finally block from closing this one a
                            // second time.
                            nativeCnmlObserveClose( snmpObj );

                            snmpObj = null;
                        }

                        // レシーバーがない場合は処理なし
                        ObserveReceiver receiver = mReceiver;
                        // The per-pass notify is sent only after the handle is closed and always
                        // with ret equal to 0, because any error has already left the loop.
                        if ( receiver != null ) {
                            // 通知送信
                            receiver.observeOperationNotify( this, statusBits, ret );
                        } else {
                            // レシーバーがない場合は処理なし
                        }

                        // ループ無しは終了
                        if ( !mRepeatFlag ) {
                            break;
                        } else {
                            // Do Nothing.
                        }

                        // ポーリング間隔でスリープ
                        try {
                            // With repeat on, a pass ends here; the cancel check at the top of the
                            // loop runs before the next open.
                            Thread.sleep( mPollingInterval );
                        } catch ( InterruptedException e ) {
                            // An interrupt is turned into the cancel flag, so the next loop check
                            // exits normally instead of the exception escaping run().
                            super.setCancelFlagTrue();
                        }
                    }
                } else {
                    // Operation処理が終了されている場合は処理なし
                }
            } else {
                // デバイス復帰失敗
                ret = 1;

                // レシーバーがない場合は処理なし
                ObserveReceiver receiver = mReceiver;
                // When the device check fails, the receiver gets two calls: this notify with -1
                // and 1, then the finish notification, also with -1 and 1.
                if ( receiver != null ) {
                    // デバイス無しを通知
                    receiver.observeOperationNotify( this, -1, 1 );
                } else {
                    // Do Nothing
                }
            }
        } finally {
            // クローズして無い場合のみクローズ
            if ( snmpObj != null ) {
                // Reached with a non-null handle only if a break or an exception happened after a
                // successful open and before the in-loop close.
                nativeCnmlObserveClose( snmpObj );
            } else {
                // 処理無し
            }

            // 完了通知
            synchronized ( this ) {
                // Holding the same lock as setReceiver means the receiver cannot be swapped
                // between this null check and the call.
                if ( mReceiver != null ) {
                    // 完了通知送信
                    mReceiver.observeOperationFinishNotify( this, statusBits, ret );
                } else {
                    // レシーバーがない場合は処理なし
                }
            }
        }

        return;
    }

    //
    // 設定処理
    //
    /**
     * レシーバー設定処理<br>
     * <ul>
     * <li>完了通知を受け取るレシーバーを設定します</li>
     * </ul>
     *
     * @param receiver 完了通知を受け取るレシーバー
     */
    public void setReceiver( @Nullable ObserveReceiver receiver ) {
        // Locks on this instance so the change cannot overlap the finish notification in run().
        synchronized ( this ) {
            mReceiver = receiver;
        }

        return;
    }

    //
    // クラスメソッド
    //
    /**
     * デバイスオブジェクトクローズ<br>
     * <ul>
     * <li>デバイスオブジェクトを解放します</li>
     * <li>nativeCnmlObserveOpenでオブジェクトを取得した場合はクローズしてください</li>
     * </ul>
     *
     * @param snmpObj クローズするデバイスオブジェクト
     */
    public static native void nativeCnmlObserveClose( Object snmpObj );

    /**
     * デバイスオブジェクトオープン<br>
     *
     * @param address IPv4、もしくはIPv6アドレス
     * @param timeout タイムアウト時間
     * @return デバイスオブジェクト
     */
    @Nullable
    public static native Object nativeCnmlObserveOpen( String address, long timeout, String host, long addressFamily, long searchType, String name, long scope, long protocol, String label, long mode, String tag );

    /**
     * MACアドレス情報取得<br>
     * <ul>
     * <li>デバイスのMACアドレスを返します</li>
     * </ul>
     * <ul>
     * <li>nativeCnmlObserveOpenで取得したデバイスオブジェクトが引数として必要です</li>
     * </ul>
     *
     * @param snmpObj デバイスオブジェクト
     * @return デバイスのMACアドレス
     */
    @Nullable
    public static native String nativeCnmlObserveGetMacAddress( Object snmpObj );

    /**
     * デバイス状態取得<br>
     * <ul>
     * <li>デバイスの状態をビット単位で返します</li>
     * </ul>
     * <ul>
     * <li>nativeCnmlObserveOpenで取得したデバイスオブジェクトが引数として必要です</li>
     * </ul>
     *
     * @param snmpObj デバイスオブジェクト
     * @return デバイスの状態（ビット単位）
     */
    public static native long nativeCnmlObserveGetStatusBits( Object snmpObj );

    /**
     * 直前の処理結果取得<br>
     *
     * @return 結果コード
     */
    public static native int nativeCnmlDeviceObserveGetLastResult();
}
