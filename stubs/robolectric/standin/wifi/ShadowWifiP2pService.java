package standin.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Stand-in for the phone's Wi-Fi Direct service where Robolectric's ShadowWifiP2pManager has no
 * answer (it keeps initialize, requestConnectionInfo, requestGroupInfo, removeGroup):
 * <ul>
 * <li>initialize: the service then announces its state (WIFI_P2P_STATE_CHANGED_ACTION, enabled
 * while Wi-Fi is on), as the sticky broadcast does on a phone.</li>
 * <li>discoverPeers finds the devices in {@link #peers} and announces them
 * (WIFI_P2P_PEERS_CHANGED_ACTION); requestPeers hands them over.</li>
 * <li>connect to a peer in range forms a group with it: the peer reads CONNECTED and the
 * channel's connection info carries the group owner's address, {@link #groupOwnerAddress}
 * (none set: no group forms).</li>
 * <li>requestNetworkInfo tells whether the channel is in a group.</li>
 * </ul>
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiP2pService extends ShadowWifiP2pManager {
    /** Wi-Fi Direct devices in range. */
    public static final List<WifiP2pDevice> peers = new CopyOnWriteArrayList<>();
    /** The address of the group owner in a group formed by connect. */
    public static InetAddress groupOwnerAddress;

    static final Set<WifiP2pManager.Channel> groups = new CopyOnWriteArraySet<>();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Implementation
    @Override
    protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        WifiP2pManager.Channel channel = super.initialize(context, looper, listener);
        post(() -> {
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, wifi.isWifiEnabled()
                            ? WifiP2pManager.WIFI_P2P_STATE_ENABLED : WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        });
        return channel;
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, deviceList()));
        });
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = deviceList();
        post(() -> listener.onPeersAvailable(list));
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        for (WifiP2pDevice peer : peers) {
            if (groupOwnerAddress != null && peer.deviceAddress.equalsIgnoreCase(config.deviceAddress)) {
                peer.status = WifiP2pDevice.CONNECTED;
                WifiP2pInfo info = new WifiP2pInfo();
                info.groupFormed = true;
                info.groupOwnerAddress = groupOwnerAddress;
                setConnectionInfo(channel, info);
                groups.add(channel);
            }
        }
        // the request is taken whether or not the peer answers
        super.connect(channel, config, listener);
    }

    @Implementation(minSdk = Build.VERSION_CODES.Q)
    protected void requestNetworkInfo(WifiP2pManager.Channel channel, WifiP2pManager.NetworkInfoListener listener) {
        boolean inGroup = groups.contains(channel);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                inGroup ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                inGroup ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        post(() -> listener.onNetworkInfoAvailable(info));
    }

    static WifiP2pDeviceList deviceList() {
        ArrayList<WifiP2pDevice> copy = new ArrayList<>();
        for (WifiP2pDevice peer : peers) {
            copy.add(new WifiP2pDevice(peer));
        }
        return new WifiP2pDeviceList(copy);
    }

    @Resetter
    public static void resetService() {
        ShadowWifiP2pManager.reset();
        peers.clear();
        groups.clear();
        groupOwnerAddress = null;
    }
}
