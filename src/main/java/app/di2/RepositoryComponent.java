/*
 * Wires the six collaborators a CampaignNotifier needs. The constructor builds each one from the
 * Application and stores it in a static field. createCampaignNotifier then passes whatever those
 * fields hold into a new notifier, so calling it before any constructor has run passes nulls. The
 * LeanplumController's SessionHandle wraps the static NotificationChannelApi instance, which is
 * created here only when absent and otherwise reused, so repeated constructions share one api.
 */
package app.di2;

import android.app.Application;

import androidx.annotation.NonNull;

import app.cache.EntryRegistry;
import app.cache.channel.api.NotificationChannelApi;
import app.campaign.CampaignNotifier;
import app.device.printer.PrinterManager;
import app.di.AppHolder;
import app.notice.SettingsStore;
import app.prefs.AlmPrefs;
import app.prefs.AppContextHolder;
import app.prefs.PrinterManagerHolder;
import app.prefs.ContextHolder;
import app.prefs.LocaleProvider;
import app.prefs.SettingsWrapper;
import app.session.SessionHandle;
import app.velvanex.AppLauncherProvider;
import app.velvanex.ConfigHolder;
import app.velvanex.LeanplumController;
import app.velvanex.Marker;
import app.velvanex.PairHolder;
import app.velvanex.PrintExtensionUpdater;
import app.velvanex.UsageSurveyStore;
import provider.PackageManagerSource;

/**
 * All stores are static and reassigned by every constructor call, so the last RepositoryComponent
 * built decides what every createCampaignNotifier call receives.
 */
public class RepositoryComponent {
    public static LeanplumController leanplumController;

    public static ConfigHolder configHolder;

    public static PrintExtensionUpdater printExtensionUpdater;

    public static UsageSurveyStore usageSurveyStore;

    public static Marker contextPair;

    public static AppLauncherProvider appLauncherProvider;

    public RepositoryComponent(Application app) {
        LocaleProvider provider = new LocaleProvider(app);

        AppHolder debugHolder = new AppHolder(app);
        // Lazily create the shared channel api
        if (NotificationChannelApi.instance == null) {
            NotificationChannelApi.instance = new NotificationChannelApi();
        }
        // Must come after the null check above, because SessionHandle receives
        // NotificationChannelApi.instance, which would still be null on the first construction.
        leanplumController = new LeanplumController(
                provider,
                debugHolder,
                new SessionHandle(NotificationChannelApi.instance),
                new EntryRegistry());

        configHolder = new ConfigHolder(new SettingsWrapper(SettingsStore.getInstance()));

        printExtensionUpdater = new PrintExtensionUpdater(new PrinterManagerHolder(new PrinterManager(app)));

        usageSurveyStore = new UsageSurveyStore(new AlmPrefs(app));

        contextPair = new PairHolder(new AppContextHolder(app), new ContextHolder(app));

        appLauncherProvider = new AppLauncherProvider(new PackageManagerSource(app.getApplicationContext()));
    }

    @NonNull
    public CampaignNotifier createCampaignNotifier() {
        // Each call builds a new notifier around the stored instances, so a notifier created
        // before a later constructor call keeps the older set.
        return new CampaignNotifier(
                leanplumController,
                configHolder,
                printExtensionUpdater,
                usageSurveyStore,
                contextPair,
                appLauncherProvider);
    }
}
