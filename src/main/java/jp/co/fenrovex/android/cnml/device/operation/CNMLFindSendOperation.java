/*
 * Sends a discovery request on each non-null handle of the shared array in rounds spaced
 * SEND_INTERVAL (4000 ms) apart. Between rounds it sleeps in INTERVAL (50 ms) steps and checks the
 * cancel flag, then sends a finish notification. A null array skips the loop entirely.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.task.CancelableTask;

/**
 *機器探索送信操作クラス.
 * 探索用に使用されるClass
 * 一定間隔で機器探索を送信する<br>
 */
public class CNMLFindSendOperation extends CancelableTask {
    /**
     * The sleep step between cancel checks, which limits how long a cancel waits to about 50 ms.
     */
    public static final long INTERVAL = 50L;

    /**
     * 送信完了リスナ.
     */
    public interface SendListener {
        /**
         * 完了通知.
         * 操作の終了時に呼ばれるメソッド
         * @param operation   呼び出し元操作
         */
        void findSendOperationFinishNotify(@NonNull final CNMLFindSendOperation operation);
    }

    static {
        // Loads the same "mprint" library that backs nativeCnmlFindSendDiscovery.
        System.loadLibrary("mprint");
    }
    // 送信間隔 ms単位
    public static final long SEND_INTERVAL = 4000;

    /**
     * ネイティブ探索オブジェクト配列.
     */
    @Nullable
    public final Object[] mNativeObjectArray;

    /**
     * 送信完了リスナ.
     *
     */
    @Nullable
    public SendListener mReceiver = null;

    /**
     *機器探索送信操作クラスのコンストラクタ.
     * @param nativeObjectArray ネイティブオブジェクト配列<br>
     */
    public CNMLFindSendOperation( @Nullable final Object[] nativeObjectArray) {
        super();
        mNativeObjectArray = nativeObjectArray;
    }

    /**
     *ネイティブメソッド：探索送信.
     * @param findObject   探索インスタンス。nativeCnmlFindOpen()で取得する<br>
     */
    public static native int nativeCnmlFindSendDiscovery(@Nullable final Object findObject);

    @Override
    public void run() {
        // 繰り返し検索に使用するための時間 ms
        long repeatWaitTime = System.currentTimeMillis();
        // Relies on the cancel flag to exit, since the array reference never changes.
        while ( mNativeObjectArray != null ) {
            // 送信
            for( final Object object : mNativeObjectArray ) {
                // Null slots are skipped, and the native return value is not checked.
                if ( object != null ) {
                    Log2.logMethod(3, this, "run", "探索送信 - 実行");

                    nativeCnmlFindSendDiscovery(object);
                }
            }

            // 停止タイミングで間隔を空ける
            while (( !isCanceled() ) && (System.currentTimeMillis() - repeatWaitTime < SEND_INTERVAL)) {
                // 指定時間ねむる
                try {
                    // An interrupt sets the cancel flag, which ends both loops. Because
                    // repeatWaitTime advances by SEND_INTERVAL instead of resetting to now, rounds
                    // stay on a fixed schedule: starting at T, they begin at T, T+4000 and T+8000.
                    // A round whose sends overrun the gap starts the next round with no wait.
                    Thread.sleep( INTERVAL );
                } catch (final InterruptedException e) {
                    // スレッドループの更新をする
                    super.setCancelFlagTrue();
                }
            }

            // 繰り返し検索時間の更新
            repeatWaitTime += SEND_INTERVAL;

            // キャンセルチェック
            if ( isCanceled() ) {
                // キャンセルされた場合は、すべての操作を中止する
                break;
            }
        }

        // 終了処理
        Log2.logMethod(3, this, "run", "探索送信 - 終了");

        // 終了通知
        if ( mReceiver != null ) {
            // Called on each exit from the loop, including cancellation.
            mReceiver.findSendOperationFinishNotify(this);
        }
    }

    /**
     * 通知レシーバの設定.
     * @param receiver 通知レシーバ
     */
    public void setReceiver(@Nullable final SendListener receiver) {
        mReceiver = receiver;
    }
}
