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
    private long seenMaxDuration;
    private long seenTimeoutMillis;
    private long limit;

    public Deadline(long millis) {
        this.startTime = SystemClock.elapsedRealtime();
        this.initialMillis = millis;
        this.maxDuration = millis;
        this.timeoutMillis = millis;
        this.seenMaxDuration = millis;
        this.seenTimeoutMillis = millis;
        this.limit = millis;
    }

    /** Whether the time since creation has reached the limit. */
    public boolean isExpired() {
        if (timeoutMillis != seenTimeoutMillis) {
            seenTimeoutMillis = timeoutMillis;
            limit = timeoutMillis;
        }
        if (maxDuration != seenMaxDuration) {
            seenMaxDuration = maxDuration;
            limit = maxDuration;
        }
        return SystemClock.elapsedRealtime() - startTime >= limit;
    }

    public boolean isTimedOut() {
        return isExpired();
    }
}
