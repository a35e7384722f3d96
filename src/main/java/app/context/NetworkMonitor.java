/*
 * Shared single instance holding a nullable connectivity manager and network callback as public
 * mutable fields for callers to fill in and read.
 */
package app.context;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressLint("NewApi")
public class NetworkMonitor {
    @Nullable
    public ConnectivityManager.NetworkCallback networkCallback = null;
    @Nullable
    public ConnectivityManager connectivityManager = null;
    @NonNull
    public static final NetworkMonitor instance = new NetworkMonitor();
}
