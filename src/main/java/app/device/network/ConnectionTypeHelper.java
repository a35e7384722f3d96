package app.device.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.print.image.ImageUtil;

/**
 * What the phone is connected to: the connection type (0 none, 1 Wi-Fi, 2 mobile data), the Wi-Fi
 * network and addresses, and the addresses a printer is searched and reached at (for a Wi-Fi
 * Direct group, the group's /24 network).
 */
public class ConnectionTypeHelper {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /** The network of a Wi-Fi Direct group when its owner address is not known. */
    public static final String P2P_BROADCAST_ADDRESS = "192.168.49.255";

    @Nullable
    static NetworkCapabilities capabilities(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        Network network = manager.getActiveNetwork();
        return network != null ? manager.getNetworkCapabilities(network) : null;
    }

    public static int getConnectionType(@NonNull Context context) {
        NetworkCapabilities caps = capabilities(context);
        if (caps == null) {
            return TYPE_NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return TYPE_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return TYPE_MOBILE;
        }
        return TYPE_NONE;
    }

    public static boolean isNetworkAvailable(@NonNull Context context) {
        return ImageUtil.isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(@NonNull Context context) {
        return getConnectionType(context) == TYPE_WIFI || ImageUtil.getWifiIpAddress(context) != null;
    }

    public static boolean isConnected(@NonNull Context context) {
        return isWifiConnected(context);
    }

    public static boolean hasWifiConnection(@NonNull Context context) {
        return isWifiConnected(context);
    }

    public static boolean isNetworkUsable(@NonNull Context context) {
        return isWifiConnected(context);
    }

    public static boolean isNetworkReachable(@NonNull Context context) {
        return isWifiConnected(context);
    }

    public static boolean isMobileDataActive(@NonNull Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    @Nullable
    public static String getCurrentSsid(@NonNull Context context) {
        return ImageUtil.getCurrentSsid(context);
    }

    @Nullable
    public static String getConnectedSsid(@NonNull Context context) {
        return getCurrentSsid(context);
    }

    @Nullable
    public static String getSsid(@NonNull Context context) {
        return getCurrentSsid(context);
    }

    @Nullable
    public static String getWifiSsid(@NonNull Context context) {
        return getCurrentSsid(context);
    }

    @Nullable
    public static String getConnectedName(@NonNull Context context) {
        return getCurrentSsid(context);
    }

    @Nullable
    public static String getConnectedAddress(@NonNull Context context) {
        return ImageUtil.getWifiIpAddress(context);
    }

    @Nullable
    static WifiInfo wifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null ? wifi.getConnectionInfo() : null;
    }

    /** The access point's MAC address (BSSID). */
    @Nullable
    public static String getConnectedApMacAddress(@NonNull Context context) {
        WifiInfo info = wifiInfo(context);
        return info != null ? info.getBSSID() : null;
    }

    @Nullable
    public static String getConnectedMacAddress(@NonNull Context context) {
        WifiInfo info = wifiInfo(context);
        return info != null ? info.getMacAddress() : null;
    }

    static String unquote(@Nullable String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Whether both name the same Wi-Fi network (quotes aside); false when either is null. */
    public static boolean isSameSsid(@Nullable String a, @Nullable String b) {
        return a != null && b != null && unquote(a).equals(unquote(b));
    }

    public static boolean isSameNetwork(@Nullable String a, @Nullable String b) {
        return isSameSsid(a, b);
    }

    /** Whether the phone came back on another network than before. */
    public static boolean checkSsidChange(@Nullable String before, @Nullable String after) {
        return !isSameSsid(before, after);
    }

    /** The broadcast address of the /24 network of address (e.g. 192.168.49.1 gives 192.168.49.255). */
    @Nullable
    public static String toSearchAddress(@Nullable String address) {
        if (address == null) {
            return null;
        }
        int dot = address.lastIndexOf('.');
        return dot < 0 ? address : address.substring(0, dot) + ".255";
    }

    public static String getSearchAddress(@Nullable String address) {
        return toSearchAddress(address);
    }

    public static String fromAddress(@Nullable String address) {
        return toP2pIpAddress(address);
    }

    /**
     * The address a printer in the Wi-Fi Direct group is searched at; the setting
     * "printer.broadcast" points it elsewhere (tests, the start harness).
     */
    public static String toP2pIpAddress(@Nullable String ownerAddress) {
        String configured = System.getProperty("printer.broadcast");
        if (configured != null) {
            return configured;
        }
        return ownerAddress != null ? toSearchAddress(ownerAddress) : P2P_BROADCAST_ADDRESS;
    }

    public static String getP2pBroadcastAddress(@Nullable String ownerAddress) {
        return toP2pIpAddress(ownerAddress);
    }

    /** The address a printer is reached at: its own address, without any "%scope" suffix. */
    @Nullable
    public static String toConnectAddress(@Nullable String address) {
        if (address == null) {
            return null;
        }
        int scope = address.indexOf('%');
        return scope < 0 ? address : address.substring(0, scope);
    }
}
