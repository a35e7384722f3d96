/*
 * Two time readings: wall-clock milliseconds, which move when the system clock changes, and
 * elapsedRealtime, counted from boot including deep sleep; DEFAULT reads both from the system.
 */
package app.feature.util;

import android.os.SystemClock;

/**
 * Time source of the analytics code.
 */
public interface Clock {
    Clock DEFAULT = new Clock() {
        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    };

    long currentTimeMillis();

    long elapsedRealtime();
}
