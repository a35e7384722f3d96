/*
 * Requests a Wi-Fi network whose SSID matches a pattern, and later releases that request, using
 * ConnectivityManager on Android 10 (API 29) and later. connect builds a WifiNetworkSpecifier,
 * wraps it in a NetworkRequest and registers the shared callback. disconnect unregisters that same
 * callback. The static callback and the connected flag are shared by every caller, so disconnect
 * acts only after a connect has reached the request. Below API 29 both methods return without
 * doing anything.
 */
package app.network.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 指定したSSIDで接続するサービスクラス。
 * 端末のAndroid OSのバージョンがAndroid 10(API 29）より前のときは何もしません。
 */
public class WifiNetworkConnector {

    /**
     * One callback object is reused by connect and disconnect, because unregisterNetworkCallback
     * must receive the same instance that was passed to requestNetwork.
     */
    public static NetworkCallback networkCallback;
    /**
     * Set to true by connect just before the request is made and cleared by disconnect. It records
     * that a request was registered, not that the network actually came up.
     */
    public static boolean connected;

    /**
     * Returns null below API 29. Otherwise the first call creates an empty callback and every
     * later call returns that same instance.
     */
    public static NetworkCallback getNetworkCallback() {

        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }

        if (networkCallback == null) {
            networkCallback = Build.VERSION.SDK_INT >= 29 ? new NetworkCallback() {
            } : null;
        }

        return networkCallback;
    }

    /**
     * SSIDで指定されたアクセスポイントに対して、接続を試みます。
     *
     * @param context 画面のコンテキスト
     * @param ssid    接続先のアクセスポイントのSSID
     * @param netPass アクセスポイントの暗号化パスフレーズ。暗号化なしのwifiの場合は null を設定します。
     * @param type    ssidのパターンの種類（PatternMatcher.PATTERN_LITERAL など）
     * @param timeout 接続のタイムアウト時間。単位はmilli second。0以下の場合は無限に待ち続けます。
     */
    public static void connect(@NonNull Context context, @NonNull String ssid, @Nullable String netPass, int type, int timeout) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
        specifierBuilder.setSsidPattern(new PatternMatcher(ssid, type));
        if (netPass != null) {
            specifierBuilder.setWpa2Passphrase(netPass);
        }

        WifiNetworkSpecifier specifier = specifierBuilder.build();
        // NET_CAPABILITY_INTERNET is removed so that an access point without internet access can
        // still satisfy the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();
        ConnectivityManager connectivityManager = null;
        if (Build.VERSION.SDK_INT >= 29) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkCallback callback = getNetworkCallback();

        // If either is missing, nothing is registered and connected keeps its previous value.
        if (connectivityManager == null || callback == null) {
            return;
        }
        connected = true;
        // A positive timeout uses the overload that gives up after that many milliseconds (for
        // example, 5000 waits 5 s). A timeout of 0 or less waits with no limit.
        if (timeout > 0) {
            connectivityManager.requestNetwork(request, callback, timeout);
        } else {
            connectivityManager.requestNetwork(request, callback);
        }
    }

    /**
     * 接続を解除します。
     *
     * @param context 画面のコンテキスト
     */
    public static void disconnect(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        // Without a prior connect there is no registered callback to unregister, so the method
        // returns early.
        if (!connected) {
            return;
        }

        ConnectivityManager connectivityManager = null;
        if (Build.VERSION.SDK_INT >= 29) {
            connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkCallback callback = getNetworkCallback();

        if (connectivityManager == null || callback == null) {
            return;
        }
        // The flag is cleared before unregistering, so a second disconnect call returns at the
        // check above.
        connected = false;
        connectivityManager.unregisterNetworkCallback(callback);
    }
}
