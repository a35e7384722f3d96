/*
 * Every report reaches the analytics Hit through hit(), which asks MyApplication for its component
 * on each call. When the application instance or the component is null, the report is dropped
 * without error. Screen reports store the screen name on the Hit under "&cd" and then send a
 * screen view. Event reports build a parameter map with EventBuilder and pass it through send. The
 * many other public methods only forward, either to trackScreen or to the three-argument logEvent.
 */
package app.notice;

import androidx.annotation.Nullable;

import java.util.Map;

import analytics.hit.EventBuilder;
import analytics.hit.Hit;
import analytics.hit.ScreenViewBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

/**
 * The app's screen and event reporting. Each report goes as a hit through the application's
 * analytics tracker (analytics.hit.AnalyticsTracker, MyApplication.getOrCreateComponent); nothing is
 * sent while that tracker is off (no usage survey agreement). Custom dimensions set here go with the
 * following hits.
 */
public class AnalyticsTracker {

    /**
     * Created lazily by getInstance. The tracking methods that are static do not use it.
     */
    public static AnalyticsTracker instance;

    public static AnalyticsTracker getInstance() {
        // Locking on the class means two threads making the first call at the same time still
        // create only one instance.
        synchronized (AnalyticsTracker.class) {
            if (instance == null) {
                instance = new AnalyticsTracker();
            }
            return instance;
        }
    }

    public static AnalyticsTracker get() {
        return getInstance();
    }

    public static AnalyticsTracker getTracker() {
        return getInstance();
    }

    @Nullable
    static Hit hit() {
        // Looked up on every call rather than cached, so a component created later is picked up.
        MyApplication application = MyApplication.getInstance();
        return application != null ? application.getOrCreateComponent() : null;
    }

    static void send(Map<String, String> params) {
        Hit hit = hit();
        if (hit != null) {
            hit.send(params);
        }
    }

    // ---- screens

    /** Reports that the named screen is shown. */
    public static void trackScreen(String screenName) {
        Hit hit = hit();
        // A null screen name is dropped here rather than being stored under "&cd".
        if (hit == null || screenName == null) {
            return;
        }
        // The plain "&cd" key holds the screen name. Custom dimensions use a numbered key instead,
        // for example "&cd2".
        hit.set("&cd", screenName);
        hit.send(new ScreenViewBuilder().build());
    }

    /**
     * Despite their names, this method and the others down to logError all send a screen view,
     * using the argument as the screen name.
     */
    public static void track(String screenName) {
        trackScreen(screenName);
    }

    public static void trackEvent(String screenName) {
        trackScreen(screenName);
    }

    public static void sendScreen(String screenName) {
        trackScreen(screenName);
    }

    public static void sendEvent(String screenName) {
        trackScreen(screenName);
    }

    public static void logScreen(String screenName) {
        trackScreen(screenName);
    }

    public static void trackView(String screenName) {
        trackScreen(screenName);
    }

    public static void logEvent(String screenName) {
        trackScreen(screenName);
    }

    public static void logError(String screenName) {
        trackScreen(screenName);
    }

    /** Sets custom dimension index (1 printer name, 2 connection type) for the following hits. */
    public static void setCustomDimension(int index, String value) {
        Hit hit = hit();
        if (hit != null) {
            // The key is built from the index, so index 1 becomes "&cd1". The value is passed on
            // as given, even when it is null.
            hit.set("&cd" + index, value);
        }
    }

    // ---- events

    /** Reports an event: category, action and value. */
    public void logEvent(String category, String action, long value) {
        // The value is written as a decimal string, for example 42 becomes "42". No "&el" label is
        // set.
        send(new EventBuilder()
                .set("&ec", category)
                .set("&ea", action)
                .set("&ev", Long.toString(value))
                .build());
    }

    /** Reports an event with a label. */
    public void logEvent(String category, String action, String label, long value) {
        send(new EventBuilder()
                .set("&ec", category)
                .set("&ea", action)
                .set("&el", label)
                .set("&ev", Long.toString(value))
                .build());
    }

    /**
     * Each of the instance methods from here to the end forwards to the three-argument logEvent,
     * so none of them sends a label.
     */
    public void sendEvent(String category, String action, long value) {
        logEvent(category, action, value);
    }

    public void trackEvent(String category, String action, long value) {
        logEvent(category, action, value);
    }

    public void send(String category, String action, long value) {
        logEvent(category, action, value);
    }

    public void logCount(String category, String action, long value) {
        logEvent(category, action, value);
    }

    public void logEventValue(String category, String action, long value) {
        logEvent(category, action, value);
    }

    public void logResult(String category, String action, long value) {
        logEvent(category, action, value);
    }

    public void logEventResult(String category, String action, long value) {
        logEvent(category, action, value);
    }

    public void trackEventOnce(String category, String action, long value) {
        logEvent(category, action, value);
    }
}
