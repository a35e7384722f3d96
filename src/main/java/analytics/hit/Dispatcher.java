/*
 * Pairs a tracker with the feature configuration and holds an enabled flag, which starts out
 * false.
 */
package analytics.hit;

import app.feature.config.FeatureConfig;

/**
 * Hands a tracker's hits on while enabled.
 */
public final class Dispatcher {
    public final TrackerBase tracker;
    public final FeatureConfig features;
    public boolean enabled;

    public Dispatcher(TrackerBase tracker, FeatureConfig features) {
        this.tracker = tracker;
        this.features = features;
    }
}
