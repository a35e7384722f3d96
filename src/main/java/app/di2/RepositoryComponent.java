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
 * built decides what every getFactory call receives.
 */
public class RepositoryComponent {
    public static LeanplumController printStore;

    public static ConfigHolder deviceStore;

    public static PrintExtensionUpdater scanStore;

    public static UsageSurveyStore analyticsStore;

    public static Marker notificationStore;

    public static AppLauncherProvider settingsStore;

    public RepositoryComponent(Application app) {
        LocaleProvider provider = new LocaleProvider(app);

        AppHolder debugHolder = new AppHolder(app);
        // Lazily create the shared channel api
        if (NotificationChannelApi.instance == null) {
            NotificationChannelApi.instance = new NotificationChannelApi();
        }
        // Each construction builds a fresh session handle and registry around that shared api.
        printStore = new LeanplumController(
                provider,
                debugHolder,
                new SessionHandle(NotificationChannelApi.instance),
                new EntryRegistry());

        // The settings store is a process-wide singleton, so every ConfigHolder wraps the same
        // instance.
        deviceStore = new ConfigHolder(new SettingsWrapper(SettingsStore.getInstance()));

        scanStore = new PrintExtensionUpdater(new PrinterManagerHolder(new PrinterManager(app)));

        analyticsStore = new UsageSurveyStore(new AlmPrefs(app));

        notificationStore = new PairHolder(new AppContextHolder(app), new ContextHolder(app));

        // The package manager source gets the application context rather than the Application
        // itself.
        settingsStore = new AppLauncherProvider(new PackageManagerSource(app.getApplicationContext()));
    }

    @NonNull
    public CampaignNotifier getFactory() {
        // Reads the static fields, not values captured by this instance.
        return new CampaignNotifier(
                printStore,
                deviceStore,
                scanStore,
                analyticsStore,
                notificationStore,
                settingsStore);
    }
}
