/*
 * Holds what a tracker needs from AnalyticsCore: its AnalyticsContext, its feature config, an
 * empty plugin list, and a Dispatcher that is created already enabled.
 */
package analytics.hit;

import java.util.ArrayList;
import java.util.List;

import analytics.dispatch.AnalyticsCore;
import app.feature.config.FeatureConfig;
import app.support.util.AppHelper;

public class TrackerBase {
    public final Dispatcher dispatcher;
    public final List<Plugin> plugins;
    public final AnalyticsContext config;
    public final AnalyticsCore owner;
    public boolean initialized;

    public TrackerBase(AnalyticsCore analyticsCore) {
        AnalyticsContext analyticsContext = analyticsCore.getAnalyticsContext();
        FeatureConfig features = analyticsCore.features;
        // A core with no AnalyticsContext fails here, before any field is assigned.
        AppHelper.requireNonNull(analyticsContext);
        this.config = analyticsContext;
        this.plugins = new ArrayList();
        // The dispatcher receives this before owner is assigned, so the Dispatcher constructor
        // must not rely on owner.
        Dispatcher dispatcher = new Dispatcher(this, features);
        dispatcher.enabled = true;
        this.dispatcher = dispatcher;
        this.owner = analyticsCore;
    }
}
