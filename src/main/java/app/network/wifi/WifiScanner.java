/*
 * Collects the SSIDs that contain ssidFilter by polling WifiAutoConnector.scanNetworks until a
 * deadline, and sends results back through a Handler. WifiScanTask calls scanSsids on a worker
 * thread and then postAction, which wraps an action code in a ScanActionRunnable and posts it to
 * handler. cancelled is volatile so that a write from another thread is seen by the loop, which
 * checks it before and after each scan call.
 */
package app.network.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.device.util.Deadline;
import app.print.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ネットワークSSIDリスト取得クラス
 *
 */
public class WifiScanner {

    /**
     * Passed to Deadline in scanSsids; the loop starts no new scan once that deadline has expired.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Wifi接続クラス
     */
    public WifiAutoConnector wifiHelper;
    /**
     * A null filter matches no SSID, so scanSsids keeps polling once a second until the deadline
     * or a cancel and then returns an empty list.
     */
    public String ssidFilter;
    public Listener listener;
    public volatile boolean cancelled;
    public ArrayList<String> ssidList = new ArrayList<>();
    public Handler handler;
    public Thread scanThread;

    /**
     * コンストラクタ
     *
     * @param context  i.e. Activity
     * @param handler  ハンドラ
     * @param listener リスナークラスの登録
     */
    public WifiScanner(@NonNull Context context,
                       @NonNull Handler handler,
                       Listener listener) {
        // @NonNull is not enforced at run time, so this check makes a null handler fail here
        // rather than at the first post.
        if (handler == null) {
            throw new IllegalArgumentException();
        }

        this.handler = handler;
        this.listener = listener;
        wifiHelper = new WifiAutoConnector(context.getApplicationContext(), false, 0);
    }

    /**
     * スキャンSSIDリスト取得メソッド
     *
     * @param owner ネットワークSSIDリスト取得クラス
     */
    public static ArrayList scanSsids(WifiScanner owner) {
        //--- パラメータ空判定 ---*
        if (owner == null) {
            throw new NullPointerException();
        }
        //--- SSIDリスト生成 ---*
        ArrayList<String> ssids = new ArrayList<>();
        //--- 期限切れ時間を生成（判定に使用する時間作成 30000） ---*
        Deadline deadline = new Deadline(TIMEOUT);

        //--- 期限切れではない場合、繰り返し処理を行う ---*
        while (!deadline.isExpired()) {
            //--- キャンセルフラグ状態が「true」の場合、 ---*
            if (owner.cancelled) {
                //--- SSIDリストを返し、処理を終了 ---*
                return ssids;
            }
            //--- ネットワーク一覧取得 ---*
            List<ScanResult> results = owner.wifiHelper.scanNetworks(false);

            //--- キャンセルフラグ状態が「true」の場合、 ---*
            if (owner.cancelled) {
                //--- SSIDリストを返し、処理を終了 ---*
                return ssids;
            }
            //--- ネットワーク一覧データが空の場合、 ---*
            if (results == null) {
                //--- 1秒待機 ---*
                ImageUtil.sleepMillis(1000);
                //--- 次の繰り返し処理に続く ---*
                continue;
            }

            //--- 全ネットワーク情報データを繰り返しの形で取り出す ---*
            for (ScanResult scanResult : results) {
                // Matching is a substring test on the raw SSID, and quote characters are stripped
                // only when the SSID is stored. For example, an SSID of "AB-12" in quotes with
                // filter AB is stored as AB-12. Repeated SSIDs within one result list are each
                // added.
                boolean scanFilter;
                //--- SSIDにフィルター文字列が含まれている場合は、フィルターを「true」とする。 ---*
                scanFilter = (scanResult.SSID != null)
                        && (owner.ssidFilter != null)
                        && scanResult.SSID.contains(owner.ssidFilter);

                if (scanFilter) {
                    //--- フィルターが「true」の場合、SSIDリストに追加 ---*
                    ssids.add(scanResult.SSID.replace("\"", ""));
                }
            }
            //--- SSIDリストデータ件数 > 0 の場合、 ---*
            if (ssids.size() > 0) {
                //--- SSIDリストを返し、処理を終了 ---*
                break;
            }
            //--- 1秒待機 ---*
            ImageUtil.sleepMillis(1000);
            //--- 「while(!deadline.isExpired())」のループのトップに戻る、期限切れかどうかを判定 ---*
        }
        // Reached after a pass that found at least one match, or once the deadline expires with an
        // empty list. The first matching pass ends the loop, so later scans never add to the list.
        return ssids;
    }

    /**
     * ネットワークSSIDリスト取得後の動作作成メソッド
     *
     * @param owner 呼び出し元のクラス（自分）
     * @param action ネットワークSSIDリスト取得後のアクション種別
     */
    public static void postAction(@NonNull WifiScanner owner, int action) {
        // The runnable runs on the handler's thread, which is what lets ScanActionRunnable work
        // with the activity's dialogs.
        owner.handler.post(new ScanActionRunnable(owner, action));
    }

    /**
     * Declares no methods. ScanActionRunnable casts the stored listener to the guide activity's
     * NetworkScanCallback, so the listener passed to the constructor must be one for any posted
     * action to run.
     */
    public interface Listener {
    }
}
