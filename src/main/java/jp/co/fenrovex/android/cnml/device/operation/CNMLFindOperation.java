/*
 * Runs one device discovery pass. It opens native search handles for the address given to the
 * constructor, or for broadcast and all-node targets when no address was given, and stores them in
 * an array indexed by SearchType ordinal. It then starts one receive task per handle and one
 * shared send task under the "Find" executor group, and blocks until notified or interrupted.
 * Results from the receive tasks come back through findReceiveOperationNotify and go on to the
 * FindListener, which must be set before run to see them. On exit it cancels the group, closes the
 * opened handles and sends a finish notification.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.snmp.SnmpManager;
import app.device.SearchSettings;
import app.log.Log2;
import app.net.InterfaceType;
import app.net.IpFamily;
import app.net.IpVersion;
import app.task.CancelableTask;
import app.task.TaskExecutor;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;

/**
 *機器探索操作クラス.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class CNMLFindOperation extends CancelableTask implements CNMLFindReceiveOperation.ReceiveListener, CNMLFindSendOperation.SendListener {
    static {
        // Binds the native methods declared below to the "mprint" library when the class is
        // initialised; the receive and send classes load the same library.
        System.loadLibrary("mprint");
    }

    /**
     *検索種別.
     */
    public enum SearchType {
        DIRECTED, //ダイレクト検索
        LIMITED, //リミテッド検索
        MANUAL, //マニュアル検索
        ALLNODE, //ALLNODE検索
        WIFI_DIRECT_DIRECTED, //WIFI DIRECT検索（ダイレクト）
        WIFI_DIRECT_ALLNODE; //WIFI DIRECT検索（ALLNODE）

        /**
         * Sizes the handle array in run, with one slot per constant, so adding a constant also
         * lengthens the receive, send and close loops.
         */
        public static final int COUNT = SearchType.values().length;
    }

    /**
     * run treats this value like a null directed address: it retries with "wlan0", and if that
     * also yields it, no DIRECTED handle is opened.
     */
    @NonNull
    public static final String BAD_DIRECTED_ADDRESS = "0.0.0.0";

    /**
     * 検索完了通知リスナー.
     */
    public interface FindListener {
        /**
         * 検索結果通知.
         *
         * @param operation 呼び出し元操作
         * @param map       検索結果
         *                      Address:検索結果のアドレス
         *                      IPAddress:IPv4の場合はIPアドレス
         *                      IPv6Address:IPv6の場合はIPアドレス
         *                      ModelName:検索結果のモデル名
         *                      MACAddress:MACアドレス
         * @param result    結果
         */
        void findOperationNotify(@NonNull CNMLFindOperation operation, @Nullable HashMap<String, String> map, int result);

        /**
         * 完了通知.
         *
         * @param operation 呼び出し元操作
         * @param terminal 完了原因
         */
        void findOperationFinishNotify(@NonNull CNMLFindOperation operation, int terminal);
    }

    /**
     * 手動探索アドレス.
     */
    @Nullable
    public final String mAddress;

    /**
     * Supplies every findOpen argument except address and version, so all handles opened in one
     * run share these settings.
     */
    @NonNull
    public final SearchSettings mSnmpSettingInfo;

    /**
     * 検索完了通知リスナー.
     */
    @Nullable
    public FindListener mReceiver;

    /**
     *機器探索操作クラスのコンストラクタ.
     * @param address 手動で探索を行うアドレス<br>
     *                手動探索をしない場合はnull<br>
     * @param settingInfo snmp設定情報
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public CNMLFindOperation(@Nullable final String address, @NonNull final SearchSettings settingInfo ) {
        super();
        mAddress = address;
        mSnmpSettingInfo = settingInfo;
    }

    /**
     * 探索オープン.
     * @param address IPアドレス<br>
     *                手動探索の場合は必須<br>
     * @param version IPバージョン<br>
     * @return 探索インスタンス<br>
     */
    @Nullable
    private Object findOpen(@Nullable final String address, final IpVersion version) {
        // Unpacks the settings into the native open call; success is judged only by the last
        // result code read right after it, not by the returned object.
        Object openObject = nativeCnmlFindOpen(address,
                                               100L,
                                               mSnmpSettingInfo.host,
                                               version.value,
                                               mSnmpSettingInfo.searchType.value,
                                               mSnmpSettingInfo.name,
                                               mSnmpSettingInfo.scope.value,
                                               mSnmpSettingInfo.protocol.value,
                                               mSnmpSettingInfo.label,
                                               mSnmpSettingInfo.mode.value,
                                               mSnmpSettingInfo.tag);
        // エラーチェック
        if ( nativeCnmlFindGetLastResult() != 0 ) {
            // A nonzero last result turns the handle into null, so run leaves that slot empty and
            // never sends, receives on or closes it.
            openObject = null;
        }
        return openObject;
    }

    @SuppressWarnings("PMD.AvoidDuplicateLiterals")
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @Override
    public void run() {
        // i is declared here because the finally block reuses it to walk the slots for closing.
        int i;
        // Slots are indexed by SearchType ordinal and null means not opened; this method fills
        // only MANUAL, DIRECTED, LIMITED and ALLNODE, so the two WIFI_DIRECT slots stay null.
        @NonNull final Object[] objects = new Object[SearchType.COUNT];
        for(i = 0; i < SearchType.COUNT; i++) {
            objects[i] = null;
        }

        IpVersion version = IpVersion.UNSPECIFIED;
        // 探索の種類はSnmpManagerの内部変数を使う
        IpFamily searchMode = SnmpManager.scope;
        // 探索に使うインターフェース
        final InterfaceType interfaceType = InterfaceType.WIFI;

        // 手動探索時
        if ( mAddress != null ) {
            // 以下の場合は探索を行わない
            //  ・手動探索可能端末でない場合
            boolean manualSearch = true;
            // An address that canCheckDevice rejects opens no handle; the same check after the try
            // causes an early return, so no tasks start.
            if ( !CNMLNetwork.canCheckDevice(mAddress) ) {
                // error
                manualSearch = false;
            }
            if ( manualSearch ) {
                // アドレス作成
                @Nullable final String targetAddress = CNMLNetwork.createNetworkAddress(mAddress);
                // If the address cannot be turned into a network address, the manual handle is not
                // opened.
                if ( targetAddress == null ) {
                    // error
                    manualSearch = false;
                }

                if ( manualSearch ) {
                    // 探索モードの序数からIPバージョンを決める
                    switch ( searchMode.ordinal() ) {
                        // Maps the IpFamily ordinal: 1 gives IPV4, 2 gives IPV6 and anything else
                        // stays UNSPECIFIED, so reordering IpFamily's constants changes the
                        // version chosen here.
                        case 1 :
                            version = IpVersion.IPV4;
                            break;
                        case 2 :
                            version = IpVersion.IPV6;
                            break;
                        default:
                            version = IpVersion.UNSPECIFIED;
                            break;
                    }
                }

                // Wakes the device at the manual address with the derived version before its
                // handle is opened.
                if ( manualSearch ) {
                    // 無線キャンセルフラグ設定 => 解除
                    CNMLNetwork.deviceWakeUp(mAddress, version);
                    // ソケット作成
                    @Nullable final Object object = findOpen(targetAddress, version);
                    if ( object != null ) {
                        // 取得成功
                        objects[SearchType.MANUAL.ordinal()] = object;
                        Log2.logMethod(3, this, "run", "手動探索用ソケット：" + object.hashCode());
                    }
                }
            }
        }
        else {
            IpFamily paramSearchMode = searchMode;
            IpVersion paramVersion;
            // 無線設定可能な場合は無線キャンセルを行う
            if ( ( interfaceType.value & InterfaceType.WIFI.value ) > 0 ) {
                // 無線キャンセルフラグ設定 => 解除
                CNMLNetwork.deviceWakeUp(null, IpVersion.UNSPECIFIED );
            }

            // IPv4ソケット作成

            // ダイレクトブロードキャストアドレスの取得
            // IPv4探索用のソケット作成
            // 探索モードにIPv4が含まれる場合のみ行う
            if ( ( ( paramSearchMode.value & IpFamily.IPV4.value ) > 0 ) && ( ( interfaceType.value & InterfaceType.WIFI.value ) > 0 ) ) {
                // Entered only when the search mode has the IPv4 bit; it can open both the
                // DIRECTED and the LIMITED handle.
                paramVersion = IpVersion.IPV4;
                String targetAddress = CNMLNetwork.getDirectedAddress();
                // 取得できない場合はwlan0から取得する
                if ( targetAddress == null || BAD_DIRECTED_ADDRESS.equals(targetAddress) ) {
                    targetAddress = CNMLNetwork.getDirectedAddress("wlan0");
                }

                if ( targetAddress != null && !BAD_DIRECTED_ADDRESS.equals(targetAddress) ) {
                    // 取得OK
                    // ソケット作成
                    @Nullable final Object object = findOpen(targetAddress, paramVersion);
                    if ( object != null ) {
                        // 取得成功
                        objects[SearchType.DIRECTED.ordinal()] = object;
                        Log2.logMethod(3, this, "run", "Directed用ソケット - " + object.hashCode());
                    }
                }

                // リミテッドブロードキャストアドレスを取得
                // ソケット作成
                @Nullable final Object object = findOpen(null, paramVersion);
                // The limited handle is opened with a null address whether or not the directed one
                // succeeded.
                if ( object != null ) {
                    // 取得成功
                    objects[SearchType.LIMITED.ordinal()] = object;
                    Log2.logMethod(3, this, "run", "Limited用ソケット - " + object.hashCode());
                }
            }

            // IPv6ソケット作成

            if ( ( ( paramSearchMode.value & IpFamily.IPV6.value ) > 0 ) && ( ( interfaceType.value & InterfaceType.WIFI.value ) > 0 ) ) {
                // IPv6 search opens a single ALLNODE handle, and only if the all-node address
                // converts to a non-null network address.
                paramVersion = IpVersion.IPV6;
                // 全ノードアドレスを取得
                @NonNull final String allNode = CNMLNetwork.getAllNodeAddress();

                @Nullable final String targetAddress = CNMLNetwork.createNetworkAddress(allNode);
                if ( targetAddress != null ) {
                    // 取得OK
                    // ソケット作成
                    @Nullable final Object object = findOpen(targetAddress, paramVersion);
                    if ( object != null ) {
                        // 取得成功
                        objects[SearchType.ALLNODE.ordinal()] = object;
                        Log2.logMethod(3, this, "run", "AllNode用ソケット - " + object.hashCode());
                    }
                }
            }

        }
        // Handles were opened before this point, so the finally below closes them and reports the
        // finish even on the early returns inside.
        try {
            if ( isCanceled() ) {
                // キャンセルされた場合は、すべての操作を中止する
                return;
            }
            // 終了チェック
            boolean isNotManual = mAddress == null;
            // A manual address is checked again here; a rejected one returns at once, and the
            // finally still runs.
            if ( ! isNotManual ) {
                isNotManual = CNMLNetwork.canCheckDevice(mAddress);
            }
            if ( !isNotManual ) {
                // error
                return;
            }
            // パラメータクラス作成
            final CNMLFindSendOperation operation;
            int counter = 0;
            // Starts one receive task for each non-null slot. Cancellation is checked after each
            // slot, so a cancel partway through stops before the send task is submitted.
            while ( counter < SearchType.COUNT ) {
                if ( objects[counter] != null ) {
                    final Object object = objects[counter];
                    counter++;
                    // 受信クラスをスレッド実行させる
                    final CNMLFindReceiveOperation receiveOperation = new CNMLFindReceiveOperation(object);
                    // The listener is set before submit so that results from the task's first
                    // receive reach this object.
                    receiveOperation.receiver = this;
                    TaskExecutor.submit( "Find",receiveOperation );
                } else {
                    counter++;
                }
                if ( isCanceled() ) {
                    // 中断されているので、処理を抜ける
                    return;
                }
            }
            // The send task gets the whole array, nulls included, and skips the null slots itself.
            operation = new CNMLFindSendOperation(objects);
            operation.setReceiver(this);
            TaskExecutor.submit( "Find",operation );

            // 終了待機
            if ( isCanceled() ) {
                // キャンセルされた場合は、すべての操作を中止する
                return;
            }
            // スレッドの終了待機
            synchronized (this) {
                try {
                    // Blocks this thread until notify is called on this instance or the thread is
                    // interrupted.
                    this.wait();
                } catch (final InterruptedException e) {
                    Log2.logCall(2, this, "run", "デバイス探索の中断");
                    // An interrupt becomes the cancel flag, so later results are reported to the
                    // listener with result 2.
                    super.setCancelFlagTrue();
                }
            }

        }
        finally {
            // 中断を行う
            TaskExecutor.cancelOperations("Find", true);

            // 開放処理
            for(i = 0; i < SearchType.COUNT; i++) {
                // Handles are closed only after cancellation of the "Find" group has been
                // requested.
                if (objects[i] != null) {
                    nativeCnmlFindClose(objects[i]);
                }
            }

            // 通信完了通知送信
            if ( mReceiver != null ) {
                // Reported with terminal value 2 on each exit from the try, whether canceled,
                // rejected or woken normally.
                mReceiver.findOperationFinishNotify(this, 2);
            }
        }
    }

    @Override
    public void findSendOperationFinishNotify(@NonNull final CNMLFindSendOperation operation) {
    }

    @Override
    public void findReceiveOperationNotify(@NonNull final CNMLFindReceiveOperation operation, @Nullable final HashMap<String, String> map, final int result) {
        // After cancellation the receive task's result code is replaced with 2, while the map is
        // passed on unchanged.
        int ret = result;
        if ( isCanceled() ) {
            ret = 2;
        }
        //結果通知
        if ( mReceiver != null ) {
            mReceiver.findOperationNotify(this, map, ret);
        }
    }

    @Override
    public void findReceiveOperationFinishNotify(@NonNull final CNMLFindReceiveOperation operation) {
    }

    /**
     * 通知先リスナーを設定します.
     *
     * @param receiver レシーバ
     */
    public void setReceiver(@Nullable final FindListener receiver) {
        mReceiver = receiver;
    }

    /**
     *ネイティブメソッド： 探索オブジェクト生成.
     * @param address 接続するプリンターのアドレス<br>
     * @param port a long.<br>
     * @param hostName a {@link String} object.<br>
     * @param protoMask IPバージョン<br>
     * @param searchType a long.<br>
     * @param appName a {@link String} object.<br>
     * @param searchScope a long.<br>
     * @param searchProtocol a long.<br>
     * @param wiFiDirectSSIDPrefix a {@link String} object.<br>
     * @param encryption a long.<br>
     * @param encryptionPassword a {@link String} object.<br>
     * @return a {@link Object} object.<br>
     */
    @Nullable
    public static native Object nativeCnmlFindOpen(@Nullable String address, long port, String hostName, long protoMask, long searchType,
        String appName, long searchScope, long searchProtocol, String wiFiDirectSSIDPrefix, long encryption, String encryptionPassword);

    /**
     *ネイティブメソッド：探索オブジェクトの解放.
     */
    public static native void nativeCnmlFindClose(@Nullable Object findObject);

    /**
     *ネイティブメソッド： 探索リザルトコード取得.
     * @return リザルトコード 0以外はエラー
     */
    public static native int nativeCnmlFindGetLastResult();

}
