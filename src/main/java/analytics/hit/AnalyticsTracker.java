/*
 * Supplies the tracker held by AnalyticsCore, passes activity start and stop events on to
 * registered listeners, and builds Hit objects. get() never constructs a tracker; it returns the
 * one the core singleton already holds. createHit() takes the tracker's own lock, optionally loads
 * a TrackerConfig for a positive profile id, and then initializes the hit. The lifecycle callbacks
 * read the shared listener set directly, so listeners must be registered before the callbacks are
 * attached to the Application.
 */
package analytics.hit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RequiresPermission;

import analytics.dispatch.AnalyticsCore;
import analytics.dispatch.ClientInfoSender;
import analytics.dispatch.TrackerConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AnalyticsTracker extends TrackerBase {
    public boolean dispatchEnabled;
    public boolean reportUncaught;
    /**
     * A HashSet, so listeners are called in no fixed order and a listener added twice is notified
     * only once.
     */
    public Set<ActivityListener> activityListeners = new HashSet();
    public volatile boolean activityStarted;
    public boolean firstRun;
    /** Set while the usage survey is declined: hits are dropped. */
    public volatile boolean suspended;
    public static List<Runnable> pendingRunnables = new ArrayList();

    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"})
    public static AnalyticsTracker get(Context context) {
        AnalyticsCore analyticsCore = AnalyticsCore.getInstance(context);
        return analyticsCore.getAnalyticsTracker();
    }

    @TargetApi(14)
    public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public final void onActivityDestroyed(Activity activity) {
        }

        public final void onActivityPaused(Activity activity) {
        }

        public final void onActivityResumed(Activity activity) {
        }

        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        /**
         * Only start and stop are forwarded; the other lifecycle events are ignored.
         */
        public final void onActivityStarted(Activity activity) {
            Iterator iterator = AnalyticsTracker.this.activityListeners.iterator();

            while(iterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener)iterator.next();
                activityListener.onStarted(activity);
            }

        }

        public final void onActivityStopped(Activity activity) {
            Iterator iterator = AnalyticsTracker.this.activityListeners.iterator();

            while(iterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener)iterator.next();
                activityListener.onStopped(activity);
            }

        }
    }

    public interface ActivityListener {
        void onStarted(Activity activity);

        void onStopped(Activity activity);
    }

    public AnalyticsTracker(AnalyticsCore analyticsCore) {
        super(analyticsCore);
    }

    /**
     * With profile 0 or below, no config is loaded and the hit gets only initialize(); the same
     * happens when loadConfig returns null.
     */
    public final Hit createHit(int profile) {
        // Locks on the tracker, so hit creation is serialized with any other code that
        // synchronizes on this instance.
        synchronized(this) {
            Hit hit = new Hit(owner, null);
            if(profile > 0) {
                ClientInfoSender clientInfo = new ClientInfoSender(owner);
                TrackerConfig appInfo = clientInfo.loadConfig(profile);
                if(appInfo != null) {
                    hit.applyConfig(appInfo);
                }
            }

            // The config is applied before initialize() runs.
            hit.initialize();
            return hit;
        }
    }
}
