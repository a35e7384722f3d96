/*
 * Shares one scan listener per key and turns scan callbacks into NetworkBinder release and acquire
 * calls for that key. getInstance caches instances in a static map guarded by the class lock.
 * onScanProgress releases and onScanComplete acquires the network chosen by state.
 */
package app.menu;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.network.wifi.ScanListener;
import app.printer.network.NetworkBinder;

/**
 * キーごとに1つだけ生成される ScanListener
 *
 */
public class KeyedNetworkListener implements ScanListener
{

    /**
     * Indexed by key.hashCode(), so two keys with equal hashes share the first one's instance and
     * its key.
     */
    public static final SparseArray<KeyedNetworkListener> instances = new SparseArray<KeyedNetworkListener>();

    public final String key;

    // キーのハッシュ値ごとにインスタンスを共有する
    public static @NonNull
    KeyedNetworkListener getInstance(final String key)
    {
        synchronized (KeyedNetworkListener.class)
        {
            KeyedNetworkListener instance = instances.get(key.hashCode());
            if (instance == null)
            {
                instance = new KeyedNetworkListener(key);
                instances.put(key.hashCode(), instance);
            }
            return instance;
        }
    }

    public KeyedNetworkListener(final String key)
    {
        this.key = key;
    }

    /**
     * 種別に応じて解放する
     *
     * @param state 種別(0, 1, 2)
     */
    @Override
    @WorkerThread
    public void onScanProgress(final int state)
    {
        // State 0 targets the default network and 1 Wi-Fi; state 2 is released through
        // getState().release with 3 and acquired through acquireCellular. Any other value throws.
        if (state == 1)
        {
            NetworkBinder.releaseWifi(key);
        }
        else if (state == 0)
        {
            NetworkBinder.releaseDefault(key);
        }
        else if (state == 2)
        {
            NetworkBinder.getState().release(3, key);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 種別に応じて取得する
     *
     * @param state 種別(0, 1, 2)
     */
    @Override
    @WorkerThread
    public void onScanComplete(final int state)
    {
        // Each acquire can block and be interrupted; the interrupt status is restored rather than
        // lost, so code further up this thread can still see it.
        if (state == 1)
        {
            try
            {
                NetworkBinder.acquireWifi(key);
            }
            catch (final InterruptedException exception)
            {
                Thread.currentThread().interrupt();
            }
        }
        else if (state == 0)
        {
            try
            {
                NetworkBinder.acquireDefault(key);
            }
            catch (final InterruptedException exception)
            {
                Thread.currentThread().interrupt();
            }
        }
        else if (state == 2)
        {
            try
            {
                NetworkBinder.acquireCellular(key);
            }
            catch (final InterruptedException exception)
            {
                Thread.currentThread().interrupt();
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
}
