package app.device.util;

import android.os.SystemClock;

/**
 * A time limit counted from its creation. Callers may change the limit while it runs, through
 * maxDuration or timeoutMillis (one limit under two names: the one last changed counts).
 */
public class Deadline {
    public final long startTime;
    public final long initialMillis;
    public long maxDuration;
    public long timeoutMillis;

    public Deadline(long millis) {
        this.startTime = SystemClock.elapsedRealtime();
        this.initialMillis = millis;
        this.maxDuration = millis;
        this.timeoutMillis = millis;
    }

    /** Whether the time since creation has reached the limit. */
    public boolean isExpired() {
        long limit = timeoutMillis != initialMillis ? timeoutMillis : maxDuration;
        return SystemClock.elapsedRealtime() - startTime >= limit;
    }

    public boolean isTimedOut() {
        return isExpired();
    }
}
