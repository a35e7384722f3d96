/*
 * Bundles three kinds of backend work: sending notification-channel requests through the session
 * and parsing the replies, resolving a region from the current locale, and starting Leanplum and
 * tracking events in it. Channel calls serialize on SessionHandle.lock, while both Leanplum calls
 * serialize on AppHolder.LOCK. A trackEvent call therefore cannot run in the middle of
 * startLeanplum's setup sequence. The constructor only stores its four dependencies.
 */
package app.velvanex;

import androidx.annotation.NonNull;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;

import app.cache.EntryRegistry;
import app.cache.channel.api.request.impl.CreateChannelRequest;
import app.cache.channel.api.request.impl.GetChannelsRequest;
import app.di.AppComponent;
import app.di.AppHolder;
import app.prefs.PreferenceProvider;
import app.prefs.LocaleProvider;
import app.printer.model.AnalyticsKeys;
import app.printer.model.Region;
import app.printer.model.RegionResolver;
import app.printer.model.UsageStatistics;
import app.printer.model.UserProfile;
import app.response.parse.NotificationChannelParser;
import app.response.parse.SuccessResponseParser;
import app.session.Session;
import app.session.SessionHandle;

public final class LeanplumController {
    public PreferenceProvider localeProvider;

    public AppComponent applicationHolder;

    public Session session;

    public EntryRegistry entryRegistry;

    /**
     * Each dependency is cast to one concrete type further down: SessionHandle, AppHolder and
     * LocaleProvider. Any other implementation makes those methods throw
     * ClassCastException.
     */
    public LeanplumController(@NonNull PreferenceProvider localeProvider, @NonNull AppComponent applicationHolder, @NonNull Session session, @NonNull EntryRegistry entryRegistry) {
        this.localeProvider = localeProvider;
        this.applicationHolder = applicationHolder;
        this.session = session;
        this.entryRegistry = entryRegistry;
    }

    /**
     * Sends a create-channel request and parses the reply. Both happen while SessionHandle.lock is
     * held, so calls to these two methods never overlap and a reply is fully parsed before another
     * request starts.
     */
    public SuccessResponseParser createChannel(CreateChannelRequest createChannelRequest) throws Exception {
        SessionHandle sessionHandle = (SessionHandle) this.session;
        SuccessResponseParser response;
        synchronized (SessionHandle.lock) {
            // The reply body is read fully into a String before the parser sees it, and
            // parseResponse runs before the lock is released. A parse failure propagates out as an
            // exception.
            response = new SuccessResponseParser(sessionHandle.request.createChannel(createChannelRequest).string());
            response.parseResponse();
        }
        return response;
    }

    /**
     * Same locking as createChannel, but for a get-channels request.
     */
    public NotificationChannelParser fetchChannels(GetChannelsRequest getChannelsRequest) throws Exception {
        SessionHandle sessionHandle = (SessionHandle) this.session;
        NotificationChannelParser response;
        synchronized (SessionHandle.lock) {
            response = new NotificationChannelParser(sessionHandle.request.fetchChannels(getChannelsRequest).string());
            response.parseResponse();
        }
        return response;
    }

    @NonNull
    public RegionResolver getRegionResolver() {
        // The locale is read anew on each call, so every resolver reflects the locale current at
        // that moment.
        return new RegionResolver(((LocaleProvider) this.localeProvider).getLocale());
    }

    public void trackEvent(String eventName, UsageStatistics usageStatistics) {
        synchronized (AppHolder.LOCK) {
            // usageStatistics is converted to a parameter map for the event; a null
            // usageStatistics throws NullPointerException inside the lock.
            Leanplum.track(eventName, usageStatistics.toMap());
        }
    }

    public void startLeanplum(UserProfile userProfile, AnalyticsKeys analyticsKeys, LeanplumPushNotificationCustomizer customizer, Region region) {
        AppHolder appHolder = (AppHolder) this.applicationHolder;
        // Leanplum needs its context and app id set before Leanplum.start, so start is the last
        // step. The context is set first because the calls after it rely on the application.
        synchronized (AppHolder.LOCK) {
            Leanplum.setApplicationContext(appHolder.application);
            Leanplum.disableLocationCollection();
            Parser.parseVariables(appHolder.application);
            LeanplumActivityHelper.enableLifecycleCallbacks(appHolder.application);
            // Both the app key and the product key are chosen by region, so one AnalyticsKeys
            // yields different credentials for different regions.
            Leanplum.setAppIdForProductionMode(analyticsKeys.appKey(region), analyticsKeys.productKey(region));
            LeanplumPushService.setCustomizer(customizer);
            Leanplum.start(appHolder.application, userProfile.toMap());
        }
    }
}
