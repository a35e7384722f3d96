/*
 * Runs on the thread behind the WifiScanner's Handler once a scan ends, and updates the setup
 * guide activity reached through the scanner's listener. That listener must be a
 * NetworkScanCallback, or the cast throws ClassCastException. The action code picks the branch:
 * success forwards any found SSIDs to the network setting screen, finish shows the no-result
 * alert, and error closes the cancel dialog. Each of the three branches releases ExclusiveFlag
 * only while activity.locked is set and then clears it, so the flag is released at most once.
 */
package app.network.wifi;

import android.content.Intent;

import androidx.annotation.NonNull;

import printer.wifi.setup.WifiNetwork;
import app.printer.dialog.AlertDialogBuilder;
import app.notice.ExclusiveFlag;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingGuideActivity;

/**
 * ネットワークSSIDリスト取得後の動作クラス
 *
 */
public class ScanActionRunnable implements Runnable {

    /**
     * 動作（成功）の固定値
     */
    public static final int ACTION_SUCCESS = 1;
    /**
     * 動作（完了）の固定値
     */
    public static final int ACTION_FINISH = 2;
    /**
     * 動作（キャンセル）の固定値
     */
    public static final int ACTION_ERROR = 3;
    /**
     * Holds one of the ACTION_ constants. Any other value makes run do nothing, leaving the lock
     * held and the dialogs open.
     */
    public final int action;
    @NonNull
    public final WifiScanner owner;

    /**
     * コンストラクタ
     *
     * @param owner  オーナークラス（呼び出し元）
     * @param action 動作種別
     */
    public ScanActionRunnable(@NonNull WifiScanner owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    /**
     * 動作実行メソッド
     *
     */
    @Override
    public void run() {
        //--- 動作実行判定 ---*
        switch (action) {
            case ACTION_SUCCESS: {//1
                // Read from the scanner, which WifiScanTask assigns before posting this action.
                ArrayList<String> ssidList = owner.ssidList;
                IJPrinterSetupNetworkSettingGuideActivity activity =
                        ((IJPrinterSetupNetworkSettingGuideActivity.NetworkScanCallback) owner.listener).activity;
                activity.progressDialog.dismiss();
                if (activity.locked) {
                    ExclusiveFlag.release();
                    activity.locked = false;
                }
                //--- 見つかったSSIDをネットワーク設定画面へ渡す ---*
                if (ssidList != null && ssidList.size() > 0) {
                    ArrayList<WifiNetwork> networks = new ArrayList<>();
                    for (String ssid : ssidList) {
                        networks.add(new WifiNetwork(ssid));
                    }
                    // The new intent is built from the guide activity's own intent, and each SSID
                    // is wrapped as a WifiNetwork under EXTRA_SETUP_CANDIDATES.
                    Intent intent = activity.createForwardIntent(activity.getIntent());
                    intent.setClass(activity, IJPrinterSetupNetworkSettingActivity.class);
                    intent.putParcelableArrayListExtra(IJPrinterSetupNetworkSettingActivity.EXTRA_SETUP_CANDIDATES, networks);
                    activity.startActivityForResult(intent, 1);
                }
                break;
            }
            case ACTION_FINISH: {//2
                IJPrinterSetupNetworkSettingGuideActivity activity =
                        ((IJPrinterSetupNetworkSettingGuideActivity.NetworkScanCallback) owner.listener).activity;
                if (activity.locked) {
                    ExclusiveFlag.release();
                    activity.locked = false;
                }
                activity.progressDialog.dismiss();
                //--- SSIDが見つからなかった旨のダイアログを表示 ---*
                if (activity.alertDialog == null) {
                    activity.alertDialog = new AlertDialogBuilder(activity).setMessage(2131820718)
                            .setPositiveButton(2131821172, null).create();
                }
                if (!activity.alertDialog.isShowing()) {
                    activity.alertDialog.show();
                }
                break;
            }
            case ACTION_ERROR: {//3
                IJPrinterSetupNetworkSettingGuideActivity activity =
                        ((IJPrinterSetupNetworkSettingGuideActivity.NetworkScanCallback) owner.listener).activity;
                if (activity.locked) {
                    ExclusiveFlag.release();
                    activity.locked = false;
                }
                // This branch dismisses cancelDialog but leaves progressDialog untouched.
                activity.cancelDialog.dismiss();
                break;
            }
            default:
                break;
        }
    }
}
