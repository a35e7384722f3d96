/*
 * Repeatedly blocks on the native receive call for one search handle. Each successful result is
 * turned into a map with the keys Address, IPAddress or IPv6Address, ModelName and MACAddress and
 * passed to the listener. It stops when canceled or when a successful result is missing fields,
 * then sends a finish notification. receiver must be set before run, or nothing is reported.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.task.CancelableTask;

import java.util.HashMap;

/**
 *機器探索受信操作クラス.
 * 探索用に使用されるClass
 *機器探索の結果を受信し、リスナーに通知する<br>
 */
public class CNMLFindReceiveOperation extends CancelableTask {
    /**
     * 受信完了リスナ.
     */
    public interface ReceiveListener {
        /**
         * 通知.
         * 探索結果の受信時に呼ばれるメソッド
         * @param operation   呼び出し元操作
         */
        void findReceiveOperationNotify(@NonNull final CNMLFindReceiveOperation operation, @Nullable final HashMap<String, String> map, final int result);
        /**
         * 完了通知.
         * 操作の終了時に呼ばれるメソッド
         * @param operation   呼び出し元操作
         */
        void findReceiveOperationFinishNotify(@NonNull final CNMLFindReceiveOperation operation);
    }

    static {
        // Loads the same "mprint" library that backs nativeCnmlFindReceiveDiscovery.
        System.loadLibrary("mprint");
    }

    /**
     * 探索インスタンス.
     */
    @Nullable
    public final Object target;

    /**
     * 受信完了リスナ.
     */
    @Nullable
    public ReceiveListener receiver = null;

    /**
     *機器探索受信操作クラスのコンストラクタ.
     * @param newTarget 探索インスタンス<br>
     */
    public CNMLFindReceiveOperation( @Nullable final Object newTarget) {
        super();
        target = newTarget;
    }

    /**
     * ネイティブメソッド.
     * 探索受信.
     * @param findObject   探索インスタンス。nativeCnmlFindOpen()で取得する<br>
     * @param resultArray [0]:Address<br>
     *                    [1]:IP Address<br>
     *                    [2]:ModelName<br>
     *                    [3]:MacAddress<br>
     *                    [4]:IPv6Address<br>
     * @return a int.<br>
     */
    public static native int nativeCnmlFindReceiveDiscovery(@Nullable final Object findObject, @NonNull final String[] resultArray);

    @Override
    public void run() {
        int findResult;
        while ( true ) {
            // Checked before each blocking receive, so a cancel set while waiting takes effect
            // only after the native call returns.
            if ( super.isCanceled() ) {
                // キャンセルされた場合は、すべての操作を中止する
                break;
            }
            if (target != null) {
                Log2.logMethod(3, this, "run", "探索受信 - 実行（" + target.hashCode() + "）");
            }

            // 結果受信
            final String[] resultArray = new String[5];
            // A fresh five-slot array is used each round so values from an earlier result cannot
            // carry over. Anything received after a cancel is dropped by the check that follows.
            findResult = nativeCnmlFindReceiveDiscovery(target, resultArray);

            // 終了フラグ
            if (super.isCanceled()) {
                //このタイミングで中断されるとアドレスを送信しないようにさせる
                break;
            }

            // エラーチェック
            boolean checkResult = findResult == 0 && (resultArray[0] == null || (resultArray[1] == null && resultArray[4] == null) || resultArray[2] == null || resultArray[3] == null);
            // The loop ends only for result 0 with a missing field; for example, [1] null with [4]
            // set passes, but [1] and [4] both null ends it. Nonzero results are forwarded with a
            // null map and the loop continues.
            if ( checkResult ) {
                // 結果が欠けている場合は受信を終了する
                break;
            }
            // Stays null for nonzero results, so the listener gets the code without data.
            @Nullable HashMap<String, String> sendData = null;

            // 取得結果を送信
            if ( findResult == 0 ) {
                //作成
                sendData = new HashMap<>(5);
                sendData.put("Address", resultArray[0]);

                // When both addresses are present IPv4 wins, so the map holds only one of
                // IPAddress and IPv6Address.
                if (resultArray[1] != null) {
                    //IPv4
                    sendData.put("IPAddress", resultArray[1]);
                }
                else if (resultArray[4] != null) {
                    //IPv6
                    sendData.put("IPv6Address", resultArray[4]);
                }
                sendData.put("ModelName", resultArray[2]);
                sendData.put("MACAddress", resultArray[3]);
            }

            // リスナーへ通知
            if ( receiver != null ) {
                receiver.findReceiveOperationNotify(this, sendData, findResult);
            }
        }

        // 終了処理
        Log2.logMethod(3, this, "run", "探索受信 - 終了" );

        // 終了通知
        if (receiver != null) {
            // Sent once after the loop, whether it ended by cancel or by an incomplete result.
            receiver.findReceiveOperationFinishNotify(this);
        }
    }

}
