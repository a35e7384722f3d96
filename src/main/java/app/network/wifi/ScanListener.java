package app.network.wifi;

import androidx.annotation.WorkerThread;

/**
 * ネットワークSSIDリスト取得リスナー
 *
 */
public interface ScanListener {

    /**
     * ネットワークSSIDリスト取得進捗リスナー
     *
     * @param i ネットワークSSIDリスト取得進捗
     */
    @WorkerThread
    void onScanProgress(int i);

    /**
     * ネットワークSSIDリスト取得処理完了リスナー
     *
     * @param i 動作種別
     */
    @WorkerThread
    void onScanComplete(int i);
}
