/*
 * Owns the process-wide Wi-Fi Direct handle and turns the framework's callback-based calls into
 * blocking calls for worker threads. Framework callbacks and the broadcast receiver write peers,
 * the owner address and flags into the shared WifiP2pState, and the blocking methods poll that
 * state against deadlines. A connection check runs as a chain: requestNetworkInfo, then
 * NetworkInfoHandler, requestConnectionInfo, ConnectionInfoHandler and finally
 * handleConnectionInfo. The receiver takes the manager's lock and then the state's.
 */
package app.wifi.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.print.image.ImageUtil;
import app.device.util.Deadline;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiDirectManager {
    /**
     * Prefixes of the primary device type that PeerListHandler keeps.
     */
    public static final String[] deviceTypePrefixes = {"3-", "0003"};
    public static WifiDirectManager INSTANCE = new WifiDirectManager();

    public final WifiP2pState state = WifiP2pState.INSTANCE;
    public WifiP2pReceiver receiver;
    public WifiP2pManager p2pManager;
    public WifiP2pManager.Channel channel;
    public int retryCount;

    /**
     * Takes the framework's Wi-Fi Direct manager and a channel on the main looper, and registers
     * the receiver for the P2P state, peer and connection broadcasts. The sticky state broadcast
     * arrives at once and marks P2P as initialized. Does nothing after the first call or on a
     * device without Wi-Fi Direct.
     */
    public void init(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (this) {
            if (this.receiver != null) {
                return;
            }
            WifiP2pManager manager = (WifiP2pManager) appContext.getSystemService(Context.WIFI_P2P_SERVICE);
            if (manager == null) {
                return;
            }
            this.p2pManager = manager;
            this.channel = manager.initialize(appContext, appContext.getMainLooper(), null);
            this.receiver = new WifiP2pReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        appContext.registerReceiver(this.receiver, filter);
    }

    /**
     * Starts a peer discovery and waits up to two seconds, checking every 100 ms, for
     * PeerListHandler to store a new peer list. Returns a copy of that list, or null when P2P is
     * not set up, the request fails, no new list arrives in time, or the stored list is empty.
     */
    @Nullable
    @WorkerThread
    public List<WifiP2pDevice> discoverAndGetPeers() throws InterruptedException {
        List<WifiP2pDevice> deviceList = null;
        int startCount;

        synchronized (this.state){
            // The counter snapshot taken before the request makes any later store count as fresh,
            // even one of an identical list.
            startCount = state.changeCount.get();
        }

        AtomicBoolean failed = new AtomicBoolean(false);

        WifiP2pManager.ActionListener actionListener = new WifiP2pManager.ActionListener() {
            public void onSuccess() {
            }

            public void onFailure(int reason) {
                failed.set(true);
            }
        };
        synchronized (this)
        {
            if (this.p2pManager == null) {
                return null;
            }
            this.p2pManager.discoverPeers(this.channel, actionListener);
        }
        Deadline deadline = new Deadline(2000);
        int currentChangeCount;
        while (!deadline.isExpired()) {
            if (failed.get()) {
                // A failure is seen only at the next check, so the call returns within about 100
                // ms of the callback.
                return null;
            }
            Thread.sleep(100);

            synchronized (this.state){
                currentChangeCount = this.state.changeCount.get();
            }

            if (startCount != currentChangeCount)
            {
                deviceList = this.state.getPeers();
                break;
            }
        }
        return deviceList;
    }

    /**
     * Records the owner's IP address and the connected flag; info with no owner address means no
     * group, so both are cleared.
     */
    public void handleConnectionInfo(WifiP2pInfo info) {
        if ((info == null) || (info.groupOwnerAddress == null)) {
            state.setOwnerAddress(false, null);
            state.setConnected(false);
        } else {
            boolean isGroupOwner = info.isGroupOwner;

            String ownerAddress = ImageUtil.bytesToIpAddress(info.groupOwnerAddress.getAddress());

            state.setOwnerAddress(isGroupOwner, ownerAddress);
            state.setConnected(true);
        }
    }

    /**
     * The network info argument is not used, and any call simply asks for fresh connection info.
     */
    public void requestConnectionInfo(NetworkInfo networkInfo) {
        if (this.p2pManager == null) {
            return;
        }
        this.p2pManager.requestConnectionInfo(this.channel, new ConnectionInfoHandler(this));
    }

    /**
     * requestNetworkInfo exists only from Android Q, so on older versions this does nothing and
     * state changes rely on the broadcasts.
     */
    public final void requestNetworkInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        if (this.p2pManager == null) {
            return;
        }
        this.p2pManager.requestNetworkInfo(this.channel, new NetworkInfoHandler(this));
    }

    /**
     * Asks for the current group and waits up to three seconds. Returns null when P2P is not set
     * up, when no answer arrives in time, or when the framework reports no group.
     */
    @Nullable
    @WorkerThread
    public WifiP2pGroup fetchGroupInfo() throws InterruptedException {
        final WifiP2pGroup[] groupInfo = {null};

        final CountDownLatch latch = new CountDownLatch(1);

        WifiP2pManager.GroupInfoListener listener = new WifiP2pManager.GroupInfoListener() {
            public void onGroupInfoAvailable(WifiP2pGroup group) {
                groupInfo[0] = group;
                latch.countDown();
            }
        };
        synchronized (this)
        {
            if (this.p2pManager == null) {
                return null;
            }
            this.p2pManager.requestGroupInfo(this.channel, listener);
        }
        // The await result is ignored, so a timeout looks the same as having no group.
        latch.await(3L, TimeUnit.SECONDS);
        return groupInfo[0];
    }

    public static class WifiP2pReceiver
            extends BroadcastReceiver
    {
        public WifiP2pReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent)
        {
            synchronized (INSTANCE)
            {
                synchronized (INSTANCE.state)
                {
                    // Any broadcast, including the sticky state broadcast delivered on
                    // registration, marks P2P as initialized.
                    INSTANCE.state.initialized = true;
                }
                boolean enabled;
                if (INSTANCE.p2pManager != null)
                {
                    String action = intent.getAction();
                    if ("android.net.wifi.p2p.STATE_CHANGED".equals(action))
                    {
                        // A missing extra reads as -1, which counts as disabled.
                        enabled = intent.getIntExtra("wifi_p2p_state", -1)
                                == WifiP2pManager.WIFI_P2P_STATE_ENABLED;

                        synchronized (INSTANCE.state){
                            INSTANCE.state.wifiEnabled = enabled;
                        }

                    }
                    else if ("android.net.wifi.p2p.PEERS_CHANGED"
                            .equals(action))
                    {
                        // The peer list arrives later through PeerListHandler, which stores it and
                        // increments the change counter.
                        INSTANCE.p2pManager
                                .requestPeers(INSTANCE.channel, new PeerListHandler(INSTANCE));
                    }
                    else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
                    {
                        NetworkInfo networkInfo = intent
                                .getParcelableExtra("networkInfo");
                        // A live connection triggers a fetch of the owner address; anything else
                        // clears the address and the connected flag.
                        if ((networkInfo != null) && (networkInfo.isConnected())) {
                            INSTANCE.p2pManager
                                    .requestConnectionInfo(INSTANCE.channel, new ConnectionInfoUpdater(INSTANCE));
                        } else {
                            INSTANCE.state.setOwnerAddress(false, null);
                            INSTANCE.state.setConnected(false);
                        }
                    }
                }
            }
        }
    }
}
