/*
 * Runs on a background thread, fills WifiScanner.ssidList and posts a single ScanActionRunnable to
 * the scanner's handler. If the first scan finds nothing and was not cancelled, it restarts Wi-Fi
 * through wifiHelper and scans again. A cancellation seen after either scan posts ACTION_ERROR,
 * even if some SSIDs were gathered, since scanSsids returns its partial list on cancel. Otherwise
 * the last scan decides between SUCCESS and FINISH.
 */
package app.network.wifi;

import android.os.Process;

import androidx.annotation.NonNull;

/**
 * ネットワークSSIDリスト取得クラス
 *
 */
public class WifiScanTask implements Runnable {

    @NonNull
    public final WifiScanner scanner;

    /**
     * コンストラクタ
     *
     * @param scanner ネットワークSSIDリスト取得クラス
     */
    public WifiScanTask(@NonNull WifiScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * ネットワークスキャン、結果通知実行メソッド
     *
     */
    @Override
    public void run() {
        //--- 実行優先度を「THREAD_PRIORITY_BACKGROUND」（10）に設定 ---*
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        //--- スキャンSSIDリスト取得 ---*
        scanner.ssidList = WifiScanner.scanSsids(scanner);

        //--- キャンセルフラグ状態が「true」の場合、 ---*
        if (scanner.cancelled) {
            //--- 処理を中止し、キャンセル時のアクションを ---*
            //---「Handler」を介して実行。結果を通知し処理を終了する。 ---*
            scanner.handler.post(new ScanActionRunnable(scanner, ScanActionRunnable.ACTION_ERROR));
            return;
        }

        //--- スキャンSSIDリストのデータ件数が「0」より多い場合、 ---*
        if (scanner.ssidList.size() > 0) {
            //--- スキャン実行ステータスを通知して処理を終了 ---*
            WifiScanner.postAction(scanner, ScanActionRunnable.ACTION_SUCCESS);
            // Returning here skips the Wi-Fi restart. Only an empty first result leads to the
            // restart and a second scan of up to the same timeout.
            return;
        }

        //--- Wifi再起動 ---*
        scanner.wifiHelper.restartWifi();

        //--- SSIDリスト再取得 ---*
        scanner.ssidList = WifiScanner.scanSsids(scanner);

        //--- キャンセルフラグ状態が「true」の場合、 ---*
        if (scanner.cancelled) {
            //--- 処理を中止し、キャンセル時のアクションを ---*
            //---「Handler」を介して実行。結果を通知し処理を終了する。 ---*
            scanner.handler.post(new ScanActionRunnable(scanner, ScanActionRunnable.ACTION_ERROR));
            return;
        }
        //--- 再取得したSSIDリストのデータ件数が「0」より多い場合、 ---*
        if (scanner.ssidList.size() > 0) {
            //--- スキャン実行ステータスを通知して処理を終了 ---*
            WifiScanner.postAction(scanner, ScanActionRunnable.ACTION_SUCCESS);

        } else {
            //--- スキャン実行ステータス（完了）を通知して処理を終了 ---*
            WifiScanner.postAction(scanner, ScanActionRunnable.ACTION_FINISH);
        }
    }
}
