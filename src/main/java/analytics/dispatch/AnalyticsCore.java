/*
 * Process-wide holder of the analytics parts, created lazily through double-checked locking in
 * getInstance. The constructor builds the parts in a fixed order and initializes each one before
 * building the next, starting with the AnalyticsContext that supplies the worker executor.
 * getEnhancedLogger and getServiceStore check readiness with checkReady, while the other getters
 * return their fields directly.
 */
package analytics.dispatch;

import android.content.Context;

import java.util.concurrent.Executor;

import analytics.hit.AnalyticsContext;
import analytics.hit.AnalyticsTracker;
import app.feature.config.FeatureConfig;
import app.feature.util.Clock;

/**
 * The analytics service of the process: owns the worker thread, the loggers, the hit store and the
 * tracker. Built once by getInstance.
 */
public final class AnalyticsCore {
    /**
     * volatile, so the unlocked read in getInstance sees a fully built core.
     */
    public static volatile AnalyticsCore instance;
    public final Context context;
    public final Clock clock;
    public final AnalyticsContext config;
    public final FeatureConfig features;
    public final EnhancedLogger enhancedLogger;
    public final BaseLogger logger;
    public final HitDispatcher hitDispatcher;
    public final ExceptionReporter exceptionReporter;
    public final ServiceStore serviceStore;
    public final AnalyticsTracker tracker;

    public AnalyticsCore(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        this.clock = Clock.DEFAULT;
        this.config = new AnalyticsContext(this.context, this);
        this.features = new FeatureConfig();
        EnhancedLogger enhanced = new EnhancedLogger(this);
        enhanced.initialize();
        this.enhancedLogger = enhanced;
        this.logger = enhanced;
        HitDispatcher dispatcher = new HitDispatcher(this);
        dispatcher.initialize();
        this.hitDispatcher = dispatcher;
        ExceptionReporter reporter = new ExceptionReporter(this);
        reporter.initialize();
        this.exceptionReporter = reporter;
        ServiceStore store = new ServiceStore(this);
        store.initialize();
        this.serviceStore = store;
        this.tracker = new AnalyticsTracker(this);
    }

    public static AnalyticsCore getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsCore.class) {
                if (instance == null) {
                    // The context of the first call wins, and later callers get this same core
                    // whatever context they pass.
                    instance = new AnalyticsCore(context);
                }
            }
        }
        return instance;
    }

    /**
     * A part must exist and have run its initialize before it is handed out.
     */
    public static void checkReady(InitializableLogger part) {
        // A null part means its field is not assigned yet, for example when a getter is reached
        // from a part's initialize before that field is set in the constructor.
        if (part == null) {
            throw new NullPointerException("Analytics service not created/initialized");
        }
        // An absent part raises NullPointerException, and a part that exists but is not
        // initialized raises IllegalArgumentException.
        if (!part.isInitialized()) {
            throw new IllegalArgumentException("Analytics service not initialized");
        }
    }

    public AnalyticsContext getAnalyticsContext() {
        return config;
    }

    public BaseLogger getLogger() {
        return logger;
    }

    public EnhancedLogger getEnhancedLogger() {
        checkReady(enhancedLogger);
        return enhancedLogger;
    }

    public ServiceStore getServiceStore() {
        checkReady(serviceStore);
        return serviceStore;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return tracker;
    }

    public Executor getExecutor() {
        return config.executor;
    }
}
