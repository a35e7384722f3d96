/*
 * Keeps its own count of users because the lock is made without reference counting; each change to
 * the count or to the paused flag goes through update, which compares the wanted state with isHeld
 * and calls acquire or release only on a mismatch. All the static factories return one shared
 * instance built from the first context passed.
 */
package app.gallery;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

/**
 * Keeps Wi-Fi up while the app talks to a printer or the conversion service: a counted Wi-Fi lock
 * that jobs take (acquire/begin/open/start) and give back (release/end/close/stop), let go while the
 * app's screen is paused and taken again on resume.
 */
public class ConverterSession {
    public static ConverterSession instance;

    public final WifiManager.WifiLock wifiLock;
    public int users;
    public boolean paused;

    public ConverterSession(@NonNull Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock lock = null;
        if (wifi != null) {
            lock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ConverterSession");
            // With counting off, one release frees the lock however many acquire calls came
            // before, so users carries the count instead.
            lock.setReferenceCounted(false);
        }
        this.wifiLock = lock;
    }

    public static ConverterSession getInstance(@NonNull Context context) {
        synchronized (ConverterSession.class) {
            if (instance == null) {
                instance = new ConverterSession(context);
            }
            return instance;
        }
    }

    public static ConverterSession get(@NonNull Context context) {
        return getInstance(context);
    }

    public static ConverterSession acquire(@NonNull Context context) {
        return getInstance(context);
    }

    synchronized void update() {
        if (wifiLock == null) {
            return;
        }
        // Example: two acquire calls then one release leave users at 1, so the lock stays held;
        // pause then releases it, and resume takes it again.
        boolean hold = users > 0 && !paused;
        if (hold && !wifiLock.isHeld()) {
            wifiLock.acquire();
        } else if (!hold && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public synchronized void acquire() {
        users++;
        update();
    }

    public synchronized void release() {
        // Extra release calls stop at zero, so an unmatched release cannot leave the lock off
        // after a later acquire.
        if (users > 0) {
            users--;
        }
        update();
    }

    public void begin() {
        acquire();
    }

    public void end() {
        release();
    }

    public void open() {
        acquire();
    }

    public void close() {
        release();
    }

    public void start() {
        acquire();
    }

    public void stop() {
        release();
    }

    public synchronized void pause() {
        paused = true;
        update();
    }

    public synchronized void resume() {
        paused = false;
        update();
    }
}
