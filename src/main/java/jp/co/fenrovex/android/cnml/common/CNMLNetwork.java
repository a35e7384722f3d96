/*
 * Classifies address strings and queries network state, mostly by handing each request to native
 * methods in the "mprint" library. createNetworkAddress adds a "wlan0" scope to IPv6 link-local or
 * broadcast addresses that have none; deviceWakeUp uses it before each native wake-up. isExistsDNS
 * caches the result of a native DNS check for 30 seconds in static fields guarded by
 * EXISTS_DNS_SYNC_OBJ, and passes the check up to two server addresses from getDNSAddressList.
 * canCheckDevice combines isDNSName with that cached check to decide whether a device can be
 * reached.
 */
package jp.co.fenrovex.android.cnml.common;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.snmp.SnmpManager;
import app.device.SearchSettings;
import app.log.Log2;
import app.net.IpFamily;
import app.net.IpVersion;

import app.util.EventLogger;
import app.support.util.AppHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * CNMLに関するネットワーククラス
 */
public final class CNMLNetwork {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Static
    ////////////////////////////////////////////////////////////////////////////////////////////////
    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method below can be called.
        System.loadLibrary("mprint");
    }

    /** DNS確認キャッシュ有効期間 */
    public static final long EXISTS_DNS_TIMEOUT = 30 * 1000;
    /** DNSの最大取得数 */
    public static final int MAX_DNS_PROPERTIES = 2;

    /** DNS存在フラグ用同期オブジェクト */
    @NonNull
    public static final Object EXISTS_DNS_SYNC_OBJ = new Object();
    /** DNSが有効であるか */
    public static boolean existsDnsFlag = false;
    /** DNS確認が行われた時間 */
    public static long existsDnsCheckTime = 0L;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Method
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 機器を確認できるか判定します。<br>
     * 入力されたアドレスがDNS名の場合は、DNS情報が存在する場合のみ true を返します。
     * @param inAddress 確認するnetwork address
     * @return true : 確認可能
     */
    @RequiresPermission(value = Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean canCheckDevice(@Nullable String inAddress) {
        // Starts as true, so a non-empty address that is not a DNS name, such as a literal IP,
        // passes; only a DNS name with no DNS available turns it false.
        boolean cancelFlag = true;
        if ((inAddress == null) || (inAddress.length() == 0)) {
            return false;
        } else if (isDNSName(inAddress)) {
            // Reaches the connectivity service and native code at most once per 30-second cache
            // window; otherwise it returns the cached flag.
            if (!isExistsDNS()) {
                cancelFlag = false;
            }
        }
        return cancelFlag;
    }

    /**
     * 入力されたアドレスから、ネットワーククラスが使用するアドレスを作成します。<br>
     * 返されるアドレスは入力されたアドレスに依存します。<br>
     * （例）<br>
     * リンクローカルアドレス：スコープあり（例：fe80::2%wlan0）<br>
     * ブロードキャストアドレス：スコープあり（例：ff02::188%wlan0）<br>
     * その他のIPv6アドレス：アドレス変更なし（例：2001:db8::1）<br>
     * IPv6アドレス以外のアドレス：アドレス変更なし（例 192.168.0.10）
     * @param inAddress IPアドレスもしくはDNS名
     * @return 変換したアドレス、または同じアドレス
     */
    @Nullable
    public static String createNetworkAddress(@Nullable String inAddress) {
        // Stays null until a scoped form is built and otherwise falls back to the input below; a
        // null input returns null.
        String networkAddress = null;
        if (inAddress != null) {
            if (isIPv6Address(inAddress)) {
                // The "%" test keeps an address that already carries a zone, e.g. "fe80::2%eth0",
                // from getting a second one.
                if ((isBroadcastAddress(inAddress) || isLinkLocalAddress(inAddress)) &&
                        (!inAddress.contains("%"))) {
                    // The interface name is the fixed string "wlan0"; it is not looked up from the
                    // active network.
                    networkAddress = EventLogger.appendScope(inAddress, "%", "wlan0");
                }
            }

            if (networkAddress == null) {
                networkAddress = inAddress;
            }
        }
        return networkAddress;
    }

    /**
     * 機器にWakeUpを行います。<br>
     * 宛先が null の場合は、検索範囲に含まれるIPバージョンごとにWakeUpを行います。
     * @param inDestinationAddress 宛先指定（各属性をblockにする）
     * @param inIpversion          IPバージョン
     */
    public static void deviceWakeUp(@Nullable String inDestinationAddress, @NonNull IpVersion inIpversion) {
        if (inDestinationAddress != null) {
            // With an explicit destination, exactly one wake-up goes out, using the caller's IP
            // version, and the address is scoped first so a link-local target carries its zone.
            nativeCnmlNetworkDeviceWakeUp(createNetworkAddress(inDestinationAddress), inIpversion.value);
        } else {
            // Without a destination, the scope bitmask decides: each family whose bit is set gets
            // its own wake-up, so a scope with both bits set sends two.
            int searchDeviceScope = SnmpManager.scope.value;
            if ((IpFamily.IPV4.value & searchDeviceScope) > 0) {
                //IPv4
                nativeCnmlNetworkDeviceWakeUp(null, IpVersion.IPV4.value);
            }
            if ((searchDeviceScope & IpFamily.IPV6.value) > 0) {
                //IPv6
                String ipv6Address = createNetworkAddress(nativeCnmlNetworkGetWakeUpIPv6Address());
                // The IPv6 target comes from native code; if that returns null,
                // createNetworkAddress also returns null and the IPv6 wake-up is skipped.
                if (ipv6Address != null) {
                    nativeCnmlNetworkDeviceWakeUp(ipv6Address, IpVersion.IPV6.value);
                }
            }
        }
    }

    /**
     * 全ノードアドレスを返します。
     * @return 全ノードアドレス
     */
    @Nullable
    public static String getAllNodeAddress() {
        return nativeCnmlNetworkGetAllNodeAddress();
    }

    /**
     * DNSアドレスの一覧を取得します。
     * @return DNSアドレス一覧（取得できない場合はnull）
     */
    @Nullable
    @RequiresPermission(value = Manifest.permission.ACCESS_NETWORK_STATE)
    public static List<String> getDNSAddressList() {
        //SDK 23未満の場合はnullを返す
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // getActiveNetwork needs API 23, so older releases get null rather than an empty list.
            return null;
        }
        Context context = SnmpManager.context;
        // Without a context stored on SnmpManager there is nothing to query.
        if (context == null) {
            return null;
        }

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }

        //network（接続アドレス）
        Network network = null;
        //リンクプロパティ
        LinkProperties prop = null;
        // A SecurityException, for example from a missing ACCESS_NETWORK_STATE permission, is
        // logged and leaves prop null, so the method returns null.
        try {
            network = manager.getActiveNetwork();
            prop = manager.getLinkProperties(network);
        } catch (SecurityException e) {
            Log2.printTrace(e);
        }

        if (prop == null) {
            return null;
        }

        //LinkPropertyを元にDNSアドレスを取得する。
        List<InetAddress> list = prop.getDnsServers();
        // From here the result is never null: an empty list means no DNS servers were reported,
        // while null above means the query could not be made.
        List<String> dnsAddressList = new ArrayList<>();

        if (list != null) {
            for (InetAddress record : list) {
                if (record != null) {
                    // Null entries are skipped and order is kept, so isExistsDNS takes the first
                    // two servers the system reports.
                    dnsAddressList.add(record.getHostAddress());
                }
            }
        }

        return dnsAddressList;
    }

    /**
     * 登録されているDNS名を逆引きします。
     * @param inAddress アドレス
     * @return DNS逆引きアドレス
     */
    @Nullable
    public static String getDNSReverseName(@Nullable String inAddress) {
        // Input that AppHelper.isEmptyString reports as empty returns null without a native call,
        // whose parameter is declared non-null.
        if (AppHelper.isEmptyString(inAddress)) {
            return null;
        }
        return nativeCnmlNetworkGetDNSReverseName(inAddress);
    }

    /**
     * Directedアドレスを返します。
     * @return Directedアドレス
     */
    @Nullable
    public static String getDirectedAddress() {
        // Passes null, so the native side gets no address to work from.
        return getDirectedAddress(null);
    }

    /**
     * Directedアドレスを返します。
     * @param inAddress 使用するアドレス
     * @return Directedアドレス
     */
    @Nullable
    public static String getDirectedAddress(@Nullable String inAddress) {
        return nativeCnmlNetworkGetDirectedAddress(inAddress);
    }

    /**
     * ブロードキャストアドレスであるか返します。
     * @param inAddress IPv6アドレス
     * @return ブロードキャストアドレス:true
     */
    public static boolean isBroadcastAddress(@Nullable String inAddress) {
        return nativeCnmlNetworkisBroadcastAddress(inAddress);
    }

    /**
     * SNMPV3の呼び出し時のパラメータの確認を行います。
     * @return true：チェックOK、false：チェックNG
     */
    public static boolean isCheckSnmpSetting(@NonNull SearchSettings inSearchSettings) {
        // Only the search type whose ordinal is 1 goes through the native check, and every other
        // type passes; because ordinal follows the enum's declaration order, reordering that enum
        // changes which type is checked.
        if (inSearchSettings.searchType.ordinal() != 1) {
            return true;
        }

        // The six settings fields are passed by position, so their order must match the native
        // signature declared below.
        return nativeCnmlNetworkIsCheckSnmpV3Userinfo(inSearchSettings.name,
                inSearchSettings.scope.value,
                inSearchSettings.protocol.value,
                inSearchSettings.label,
                inSearchSettings.mode.value,
                inSearchSettings.tag);
    }

    /**
     * DNS名であるか確認します。
     * @return true : DNS名
     */
    public static boolean isDNSName(@Nullable String inAddress) {
        if (inAddress == null) {
            // Null is caught here because the native method is declared to take a non-null
            // address.
            return false;
        }
        return nativeCnmlNetworkIsDNSName(inAddress);
    }

    /**
     * 登録されているDNS情報が存在するか確認します。
     * @return true：登録あり false：登録なし
     */
    @RequiresPermission(value = Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isExistsDNS() {
        // DNSチェック
        boolean existsDnsFlag;
        long checkTime;
        // Both fields are read together under the lock so flag and time form one pair; the slow
        // check below then runs without holding the lock.
        synchronized (EXISTS_DNS_SYNC_OBJ) {
            existsDnsFlag = CNMLNetwork.existsDnsFlag;
            checkTime = CNMLNetwork.existsDnsCheckTime;
        }
        // checkTime starts at 0, so the first call always checks; after a check at time T, calls
        // up to T + 30000 ms reuse the cached flag.
        if (System.currentTimeMillis() > (checkTime + EXISTS_DNS_TIMEOUT)) {
            String[] dnsAddressList = null;
            // Below API 26 the array stays null, and native code receives null instead of a server
            // list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The array has two slots, and unfilled slots stay null; e.g. one reported server
                // gives {address, null}.
                dnsAddressList = new String[MAX_DNS_PROPERTIES];

                List<String> dnsAddresList = CNMLNetwork.getDNSAddressList();
                if (dnsAddresList != null) {
                    // min caps the copy at two, e.g. with three servers only the first two are
                    // passed.
                    int dnsSize = Math.min(dnsAddresList.size(), MAX_DNS_PROPERTIES);
                    for (int i = 0; i < dnsSize; i++) {
                        dnsAddressList[i] = dnsAddresList.get(i);
                    }
                }
            }

            // DNS確認
            existsDnsFlag = nativeCnmlNetworkIsExistDNS(dnsAddressList);
            // Stores the new result and the time it was made under the same lock used for reading,
            // so other threads see a matching pair.
            synchronized (EXISTS_DNS_SYNC_OBJ) {
                CNMLNetwork.existsDnsFlag = existsDnsFlag;
                CNMLNetwork.existsDnsCheckTime = System.currentTimeMillis();
            }
        }

        return existsDnsFlag;
    }

    /**
     * IPアドレスであるか確認します。
     * @return true : IPアドレス
     */
    public static boolean isIPAddress(@Nullable String inAddress) {
        if (inAddress == null) {
            return false;
        }
        // Any non-null string that native code does not call a DNS name counts as an IP address;
        // there is no separate IP syntax check.
        return !nativeCnmlNetworkIsDNSName(inAddress);
    }

    /**
     * IPv6アドレスであるか返します。
     * @param inAddress IPv6アドレス
     * @return IPv6アドレス:true
     */
    public static boolean isIPv6Address(@Nullable String inAddress) {
        // Null is passed to native code unchanged.
        return nativeCnmlNetworkIsIPv6Address(inAddress);
    }

    /**
     * LinkLocalアドレスであるか返します
     * @param inAddress IPv6アドレス
     * @return Linkアドレス:true
     */
    public static boolean isLinkLocalAddress(@Nullable String inAddress) {
        return nativeCnmlNetworkIsLinkLocalAddress(inAddress);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // native method
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static native long nativeCnmlNetworkDeviceWakeUp(@Nullable String inDestinationAddress,
                                                            long inIpversion);

    @Nullable
    public static native String nativeCnmlNetworkGetAllNodeAddress();

    @Nullable
    public static native String nativeCnmlNetworkGetDNSReverseName(@NonNull String inAddress);

    @Nullable
    public static native String nativeCnmlNetworkGetDirectedAddress(@Nullable String inAddress);

    @Nullable
    public static native String nativeCnmlNetworkGetWakeUpIPv6Address();

    public static native boolean nativeCnmlNetworkIsCheckSnmpV3Userinfo(@Nullable String inSnmpVer,
                                                                        long inIPVer,
                                                                        long inSnmpVerNum,
                                                                        @Nullable String inUserName,
                                                                        long inAuth,
                                                                        @Nullable String inPass);

    /**
     * Shared by isDNSName and isIPAddress, which return opposite results for the same non-null
     * input.
     */
    public static native boolean nativeCnmlNetworkIsDNSName(@NonNull String inAddress);

    /**
     * Receives null below API 26, or the two-slot array built in isExistsDNS.
     */
    public static native boolean nativeCnmlNetworkIsExistDNS(@Nullable String[] dnsAddressList);

    public static native boolean nativeCnmlNetworkIsIPv6Address(@Nullable String inAddress);

    public static native boolean nativeCnmlNetworkIsLinkLocalAddress(@Nullable String inAddress);

    public static native boolean nativeCnmlNetworkisBroadcastAddress(@Nullable String inAddress);
}
