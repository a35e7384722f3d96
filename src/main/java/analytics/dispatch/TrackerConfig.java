package analytics.dispatch;

import java.util.HashMap;
import java.util.Map;

/**
 * Values read from a tracker configuration XML resource.
 */
public final class TrackerConfig implements LoggerMarker {
    public String trackingId;
    /** Percentage of clients sampled; negative when not given. */
    public double sampleRate = -1.0d;
    public int anonymizeIp = -1;
    public int reportUncaught = -1;
    public int autoActivityTracking = -1;
    public int sessionTimeout = -1;
    /** Activity class name to screen name. */
    public Map<String, String> screenNames = new HashMap<>();
}
