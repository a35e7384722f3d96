/*
 * Holds the process-wide Wi-Fi Direct status that broadcasts and framework callbacks write and
 * that blocking calls poll. The accessors lock the instance, and PeerListHandler and the receiver
 * also lock it directly when they write fields.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiP2pState
{
    public static final WifiP2pState INSTANCE = new WifiP2pState();

    public boolean connected;
    public boolean wifiEnabled;
    public boolean initialized;
    @NonNull
    public final AtomicInteger changeCount = new AtomicInteger(0);
    public String ownerAddress;
    @Nullable
    public List<WifiP2pDevice> peers;

    public synchronized boolean isConnected()
    {
        return this.connected;
    }

    public synchronized boolean isWifiEnabled()
    {
        return this.wifiEnabled;
    }

    public synchronized boolean isInitialized()
    {
        return this.initialized;
    }

    public synchronized void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    @Nullable
    public synchronized String getOwnerAddress()
    {
        return this.ownerAddress;
    }

    public synchronized void setOwnerAddress(boolean groupOwner, String ownerAddress)
    {
        // The group owner flag is accepted but not stored.
        this.ownerAddress = ownerAddress;
    }

    @Nullable
    public synchronized List<WifiP2pDevice> getPeers()
    {
        List<WifiP2pDevice> list;

        // An empty list comes back as null, and a non-empty one as a copy, so later stores do not
        // change what the caller holds.
        if ((this.peers == null) || (this.peers.size() == 0))
        {
            list = null;
        }
        else
        {
            list = new ArrayList(this.peers);
        }
        return list;
    }

    /**
     * Clears the flags, owner address and peers, but not the change counter.
     */
    public synchronized void reset()
    {
        this.connected = false;
        this.wifiEnabled = false;
        this.initialized = false;
        this.ownerAddress = null;
        this.peers = null;
    }
}
