package analytics.dispatch;

import analytics.hit.AnalyticsContext;

/**
 * Entry of hits into the core: each hit is stored on the worker thread, and a dispatch runs
 * AnalyticsSettings.getDispatchPeriod() after the last one stored, or when DispatchTask is posted.
 */
public final class ServiceStore extends InitializableLogger {
    public final LocalDispatcher localDispatcher;
    public final DelayedTask dispatchTimer;

    public ServiceStore(AnalyticsCore analyticsCore) {
        super(analyticsCore);
        this.localDispatcher = new LocalDispatcher(analyticsCore);
        this.dispatchTimer = new DelayedTask(analyticsCore) {
            @Override
            public void onTimeout() {
                new DispatchTask(ServiceStore.this).run();
            }
        };
    }

    @Override
    public void onInitialize() {
        getDispatcher().post(new Runnable() {
            @Override
            public void run() {
                localDispatcher.initialize();
            }
        });
    }

    /** The worker the hits are handled on. */
    public AnalyticsContext getDispatcher() {
        return service.config;
    }

    public void addHit(final PendingHit hit) {
        ensureInitialized();
        getDispatcher().post(new Runnable() {
            @Override
            public void run() {
                localDispatcher.storeHit(hit);
                dispatchTimer.schedule(AnalyticsSettings.getDispatchPeriod());
            }
        });
    }
}
