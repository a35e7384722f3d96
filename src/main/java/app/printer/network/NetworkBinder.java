/*
 * Binds the whole process to one network at a time, so that worker threads can route their traffic
 * over Wi-Fi, cellular or the system default. Each process gets one NetworkState from getState,
 * keyed by its pid, and that state's lock guards the current mode and the set of requester names.
 * An acquire call waits until the state is idle or already in the wanted mode, then records the
 * requester. When the mode changes, it asks ConnectivityManager for a matching network, and the
 * callback's onAvailable binds the process to it. A mode stays held until release has removed
 * every recorded requester; then the callback is unregistered, the binding is cleared, the mode
 * goes back to 0 and waiting acquirers wake.
 */
package app.printer.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.device.network.ConnectionTypeHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class NetworkBinder {

    /**
     * getState reads and fills this array only inside a block synchronized on NetworkBinder.class.
     */
    public static final SparseArray<NetworkState> stateByPid = new SparseArray<>();

    /**
     * Returns whether a Wi-Fi network arrived within two seconds; it returns true at once when
     * Wi-Fi mode was already active, because then no new request is made. On a timeout the
     * requester stays recorded and the mode stays 2, so the caller still has to release. It throws
     * IllegalStateException on the main looper thread.
     */
    @WorkerThread
    public static boolean acquireWifi(@NonNull String requester) throws InterruptedException {
        try {
            NetworkState state = getState();
            if (state.isMainThread()) {
                throw new IllegalStateException("Don't call this method on the UI thread");
            }
            // This lock wait is interruptible, so an interrupted thread gets InterruptedException
            // instead of blocking here.
            state.lock.lockInterruptibly();
            try {
                boolean waitForNetwork = true;
                // awaitIdle re-enters the reentrant lock; while it waits on idle, every hold is
                // released, which lets release() run on another thread.
                state.awaitIdle(2);
                // The requester is added before the mode check, so a second Wi-Fi requester
                // joining an active Wi-Fi mode is counted and returns without a new request.
                state.requesters.add(requester);
                if (state.mode != 2) {
                    state.mode = 2;
                    NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
                    ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    try {
                        // If registering the request throws, at most a warning toast is posted,
                        // and the wait below then runs out and returns false.
                        cm.requestNetwork(request, state.networkCallback);
                    } catch (Exception e) {
                        state.showWifiWarning(state.mode);
                    }
                    try {
                        // await frees the lock so that onAvailable can take it, bind the process
                        // and signal; without a signal it returns false after two seconds.
                        waitForNetwork = state.networkAvailable.await(2L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // On interrupt, this requester is removed again; if it was the last one,
                        // the mode returns to 0 before the exception propagates.
                        state.release(2, requester);
                        throw e;
                    }
                }
                return waitForNetwork;
            } finally {
                state.lock.unlock();
            }
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Works like acquireWifi, but for mode 3, and the request also asks for internet capability on
     * the cellular transport; it blocks while Wi-Fi or default mode is held.
     */
    @WorkerThread
    public static boolean acquireCellular(@NonNull String requester) throws InterruptedException {
        try {
            NetworkState state = getState();
            if (state.isMainThread()) {
                throw new IllegalStateException("Don't call this method on the UI thread");
            }
            state.lock.lockInterruptibly();
            try {
                boolean waitForNetwork = true;
                state.awaitIdle(3);
                state.requesters.add(requester);
                if (state.mode != 3) {
                    state.mode = 3;
                    NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
                    ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    try {
                        cm.requestNetwork(request, state.networkCallback);
                    } catch (Exception e) {
                        // showWifiWarning acts only for mode 2, so a failed cellular request shows
                        // nothing and still waits out the two seconds.
                        state.showWifiWarning(state.mode);
                    }
                    try {
                        waitForNetwork = state.networkAvailable.await(2L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        state.release(3, requester);
                        throw e;
                    }
                }
                return waitForNetwork;
            } finally {
                state.lock.unlock();
            }
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns false when another mode is active or the name was not recorded; it returns true when
     * no mode is held at all.
     */
    public static boolean releaseWifi(@NonNull String requester) {
        return getState().release(2, requester);
    }

    /**
     * Claims default mode without waiting for a network. Switching to it unbinds the process, so
     * traffic follows the system default; the method returns true or throws.
     */
    @WorkerThread
    public static boolean acquireDefault(@NonNull String requester) throws InterruptedException {
        try {
            NetworkState state = getState();
            if (state.isMainThread()) {
                throw new IllegalStateException("Don't call this method on the UI thread");
            }
            state.lock.lockInterruptibly();
            try {
                state.awaitIdle(1);
                state.requesters.add(requester);
                if (state.mode != 1) {
                    state.mode = 1;
                    state.bindToNetwork(null);
                }
                return true;
            } finally {
                state.lock.unlock();
            }
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean releaseDefault(@NonNull String requester) {
        return getState().release(1, requester);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return is never reached. Declaring RuntimeException only lets callers write "throw
        // sneakyThrow(e)" so that branch ends for the compiler.
        throw (T) thrown;
    }

    /**
     * Every field is read or written under lock. idle is signalled when the mode returns to 0, and
     * networkAvailable is signalled by onAvailable.
     */
    public static class NetworkState {
        public final Handler handler;
        public final Condition idle;
        public final Lock lock;
        public final ConnectivityManager.NetworkCallback networkCallback;
        public final Condition networkAvailable;
        public final Set<String> requesters;
        public final Runnable warningToast;
        // 0 none, 1 default, 2 wifi, 3 cellular
        public int mode = 0;

        /**
         * Throws IllegalArgumentException outside 0 to 3; the calls in awaitIdle and release
         * discard the label, so their only effect is that check.
         */
        public final String modeName(int mode) {
            switch (mode) {
                case 0:
                    return "none";
                case 1:
                    return "default";
                case 2:
                    return "wifi";
                case 3:
                    return "cellular";
                default:
                    throw new IllegalArgumentException();
            }
        }

        public NetworkState() {
            this.lock = new ReentrantLock();
            this.idle = this.lock.newCondition();
            this.networkAvailable = this.lock.newCondition();
            this.requesters = new HashSet<>();
            // The handler uses the main looper, so posted toasts run on the UI thread.
            this.handler = new Handler(Looper.getMainLooper());
            this.warningToast = new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(MyApplication.getAppContext(), R.string.abt_select_printer_wifi_suggest_failed, Toast.LENGTH_LONG);
                    toast.setGravity(55, 0, 0);
                    toast.show();
                }
            };
            this.networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    NetworkState.this.lock.lock();
                    if (NetworkState.this.mode == 2) {
                        NetworkState.this.bindToNetwork(network);
                    } else if (NetworkState.this.mode == 3) {
                        NetworkState.this.bindToNetwork(network);
                    }
                    NetworkState.this.networkAvailable.signalAll();
                    NetworkState.this.lock.unlock();
                }
            };
        }

        public final boolean isMainThread() {
            return Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Returns at once when the mode is 0 or already the requested one. Otherwise it waits on
         * idle and rechecks after each wake, because release signals all waiters and another
         * thread may take the new mode first. Example: mode 2 is held, a cellular caller waits,
         * and the last Wi-Fi release sets 0; the caller wakes, sees 0 and returns.
         */
        public final void awaitIdle(int requestedMode) throws InterruptedException {
            this.lock.lock();
            try {
                while (true) {
                    if (this.mode != 0 && this.mode != requestedMode) {
                        modeName(this.mode);
                        this.idle.await();
                    } else {
                        return;
                    }
                }
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * On API 23 and up it uses bindProcessToNetwork, on older releases
         * setProcessDefaultNetwork; a null network clears the binding. Failures only lead to
         * showWifiWarning.
         */
        public final void bindToNetwork(@Nullable Network network) {
            this.lock.lock();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    cm.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
            } catch (Exception e) {
                showWifiWarning(this.mode);
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * With mode 0 it signals idle and returns true without removing anything. With another
         * mode it changes nothing and returns false. Otherwise it returns whether the name was
         * present. Example: Wi-Fi requesters A and B; releasing A returns true and keeps mode 2,
         * and releasing B tears down and resets the mode to 0.
         */
        public final boolean release(int expectedMode, @NonNull String requester) {
            this.lock.lock();
            boolean removed = true;
            try {
                if (this.mode == 0) {
                    this.idle.signalAll();
                } else if (this.mode != expectedMode) {
                    modeName(this.mode);
                    removed = false;
                } else {
                    removed = this.requesters.remove(requester);
                    if (this.requesters.size() == 0) {
                        // Only Wi-Fi and cellular register the callback; default mode has only set
                        // a null binding.
                        if (expectedMode == 2 || expectedMode == 3) {
                            ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            try {
                                // Unregistering stops further onAvailable calls. One already
                                // running waits on this lock and then finds mode 0, so it does not
                                // rebind.
                                cm.unregisterNetworkCallback(this.networkCallback);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (cm.getBoundNetworkForProcess() != null) {
                                        cm.bindProcessToNetwork(null);
                                    }
                                } else if (ConnectivityManager.getProcessDefaultNetwork() != null) {
                                    ConnectivityManager.setProcessDefaultNetwork(null);
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                        this.mode = 0;
                        this.idle.signalAll();
                    }
                }
                return removed;
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * Posts the toast twice, now and three seconds later, and only for Wi-Fi requests while
         * ConnectionTypeHelper reports type 0.
         */
        public final void showWifiWarning(int requestedMode) {
            Context context = MyApplication.getAppContext();
            int activeType = ConnectionTypeHelper.getConnectionType(context);
            if (requestedMode == 2 && activeType == 0) {
                this.handler.post(this.warningToast);
                this.handler.postDelayed(this.warningToast, 3000L);
            }
        }
    }

    /**
     * Creates the state lazily, once per process id. The class lock is needed because SparseArray
     * is not thread-safe.
     */
    @NonNull
    public static NetworkState getState() {
        NetworkState state;
        synchronized (NetworkBinder.class) {
            int pid = Process.myPid();
            state = stateByPid.get(pid);
            if (state == null) {
                state = new NetworkState();
                stateByPid.put(pid, state);
            }
        }
        return state;
    }
}
