/*
 * Holds the data for one hit: non-empty category and action, a sampling flag, a mutable timestamp
 * and its own copy of the parameter map.
 */
package analytics.dispatch;

import app.support.util.AppHelper;

import java.util.HashMap;
import java.util.Map;

public final class HitParams {

    public final String category;
    public final String action;
    public final long startTime;
    public final boolean isSampled;
    public final Map<String, String> params;
    public long timestamp;

    public HitParams(String category, String action, boolean isSampled, long timestamp, Map<String, String> params) {
        AppHelper.requireNonEmpty(category);
        AppHelper.requireNonEmpty(action);

        // startTime is always zero; only the timestamp comes from the caller.
        this.startTime = 0;
        this.category = category;
        this.action = action;
        this.isSampled = isSampled;
        this.timestamp = timestamp;
        this.params = new HashMap<>(params);
    }
}
