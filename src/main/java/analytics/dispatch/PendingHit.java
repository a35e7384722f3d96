package analytics.dispatch;

import java.util.Map;

/**
 * One hit waiting to be dispatched: its parameters (without the leading '&'), the time it was made
 * and whether it was sampled.
 */
public final class PendingHit {
    public final Map<String, String> payload;
    public final long timestamp;
    public final boolean isSampled;

    public PendingHit(Map<String, String> payload, long timestamp, boolean isSampled) {
        this.payload = payload;
        this.timestamp = timestamp;
        this.isSampled = isSampled;
    }
}
