/*
 * Sets up process-wide state when the application starts. It publishes the instance, creates the
 * analytics tracker outside the China locale in app mode 1, loads native libraries and initialises
 * Firebase. It then registers printer and job factories, a hook and Wi-Fi Direct, and installs a
 * resource lookup for copy settings. After that it records confirmed permissions, tracks the
 * launch day and shows a campaign notification. Other classes reach the context through the static
 * instance, and the static tracker is read by getOrCreateComponent and switched by setSuspended.
 * The order matters: instance is set first so that getAppContext works for any code run later
 * during startup.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.Nullable;

import analytics.dispatch.DispatchTask;
import analytics.dispatch.ServiceStore;
import analytics.hit.AnalyticsTracker;
import analytics.hit.Hit;

import app.campaign.CampaignNotifier;
import app.capability.PrintSettingsProvider;
import app.device.printer.AppHooks;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterFactories;
import app.di2.CoreComponent;
import app.di2.RepositoryComponent;
import app.launch.LaunchDayTracker;
import app.notice.AppConfig;
import app.notice.AppInitializer;
import app.notice.SettingsStore;
import app.print.image.ImageUtil;
import app.printer.core.PrinterFactory;
import app.printer.job.PrintJobFactory;
import app.printer.session.AutoPrintSessionFactory;
import app.wifi.p2p.WifiDirectManager;
import job.JobRegistry;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.HashSet;
import java.util.Set;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.util.GetPsns;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs; getAppContext throws in that case rather than returning null.
     */
    public static MyApplication instance;
    /**
     * Stays null in the China locale, or when onCreate ran outside app mode 1, until
     * setSuspended(false) creates it.
     */
    public static AnalyticsTracker component;
    public static Hit sharedComponent;
    public CampaignNotifier campaignNotifier;
    public LaunchDayTracker initializer;


    /** The hook PrinterManager expects: category 2 printers are built only while it is set. */
    public static class AppHookImpl implements AppHooks.AppHook {
    }


    public static MyApplication getInstance() {
        return instance;
    }


    public static Context getAppContext() {
        if (instance != null) {
            return instance.getApplicationContext();
        } else {
            throw new UnsupportedOperationException("MyApplication instance has not been created yet");
        }
    }


    @Nullable
    public Hit getOrCreateComponent() {
        synchronized (this) {
            // Returns null whenever there is no tracker or the locale is China, even if a Hit was
            // cached earlier.
            if (component == null || AppConfig.isChinaLocale()) {
                return null;
            }

            // The Hit is created once, cached in the static field and shared; in any app mode
            // other than 1 the method returns null, even with a cached Hit.
            if (SettingsStore.getInstance().getAppMode() == 1) {
                if (sharedComponent == null) {
                    synchronized(this) {
                        sharedComponent = component.createHit(2132017156);
                    }
                }
                return sharedComponent;
            }
            return null;
        }
    }


    public void setSuspended(boolean suspended) {
        synchronized (this) {
            if (component != null) {
                AnalyticsTracker tracker = component;
                tracker.suspended = suspended;
                // 停止時は送信処理を投入する
                if (tracker.suspended) {
                    // ensureInitialized is called before getDispatcher, and a DispatchTask is
                    // posted only when suspending, not when resuming.
                    ServiceStore serviceStore = tracker.owner.getServiceStore();
                    serviceStore.ensureInitialized();
                    serviceStore.getDispatcher().post(new DispatchTask(serviceStore));
                }
            } else if (!suspended && !AppConfig.isChinaLocale()) {
                component = AnalyticsTracker.get(this);
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Tracker 初期化
        if (!AppConfig.isChinaLocale() &&
                SettingsStore.getInstance().getAppMode() == 1) {
            synchronized(this) {
                component = AnalyticsTracker.get(this);
            }
        }

        // Firebase 初期化
        System.loadLibrary("sdk-core");
        System.loadLibrary("sdk-extension");
        System.loadLibrary("SnmpCommLib");
        FirebaseOptions.Builder options = null;
        try {
            options = new FirebaseOptions.Builder()
                    .setApplicationId(GetPsns.getPsnString(1))
                    .setApiKey(GetPsns.getPsnString(2))
                    .setDatabaseUrl(GetPsns.getPsnString(3))
                    .setStorageBucket(GetPsns.getPsnString(4));
        } catch (CLSS_Exception e) {
            e.printStackTrace();
        }
        // If any GetPsns call throws CLSS_Exception, options stays null and Firebase is not
        // initialised here; startup still continues.
        if (options != null) {
            FirebaseApp.initializeApp(this, options.build());
        }

        // PLI設定
        System.loadLibrary("pli");

        // ImageUtilクラス初期化
        ImageUtil.initStoragePaths(this);

        // function module 設定
        PrintSettingsProvider function_module = new PrintSettingsProvider();
        PrinterDevice.setFunctionModule(function_module);
        PrinterDevice.setFunctionModule(function_module);

        // Printer factory 設定
        PrinterFactory printer = PrinterFactory.INSTANCE;
        // Both printer factories are appended to the shared list in this order, and the job
        // factories are appended in the same way below.
        PrinterFactories.factories.add(printer);
        print.settings2.PrinterFactory printer2 = print.settings2.PrinterFactory.instance;
        PrinterFactories.factories.add(printer2);

        // Auto Print Session factory 設定
        AutoPrintSessionFactory autoPrintSession = new AutoPrintSessionFactory();
        JobRegistry.factories.add(autoPrintSession);
        PrintJobFactory printJobSession = new PrintJobFactory();
        JobRegistry.factories.add(printJobSession);

        // hookの設定
        AppHooks.hook = new AppHookImpl();

        // Wi-Fi Direct: manager, channel and broadcast receiver
        WifiDirectManager.INSTANCE.init(this);


        // Setting numbers 1, 2, 3, 4, 6 and 8 map to resource arrays, and any other number (for
        // example 5 or 7) throws IllegalArgumentException. Both methods accept the same set of
        // numbers.
        CLSSCopySettings.setResourceFactory(new CLSSCopySettings.ResourceFactory() {
            @Override
            public int[] getClssIdArray(int settingNo) {
                // Resources are fetched on each call through the enclosing Application.
                Resources resources = MyApplication.this.getResources();
                switch (settingNo) {
                    case 1:
                        return resources.getIntArray(2130903052);
                    case 2:
                        return resources.getIntArray(2130903048);
                    case 3:
                        return resources.getIntArray(2130903046);
                    case 4:
                        return resources.getIntArray(2130903044);
                    case 6:
                        return resources.getIntArray(2130903042);
                    case 8:
                        return resources.getIntArray(2130903050);
                    default:
                        throw new IllegalArgumentException("invalid type");
                }
            }


            @Override
            public String[] getLocalizedStringArray(int settingNo) {
                Resources resources = MyApplication.this.getResources();
                switch (settingNo) {
                    case 1:
                        return resources.getStringArray(2130903051);
                    case 2:
                        return resources.getStringArray(2130903047);
                    case 3:
                        return resources.getStringArray(2130903045);
                    case 4:
                        return resources.getStringArray(2130903043);
                    case 6:
                        return resources.getStringArray(2130903041);
                    case 8:
                        return resources.getStringArray(2130903049);
                    default:
                        throw new IllegalArgumentException("invalid type");
                }
            }
        });

        AppInitializer.initialize();

        // 一時フラグ有効なら確認済みの許可状態を保存
        final SharedPreferences preferences = getSharedPreferences("permission", MODE_PRIVATE);
        // If a previous run left the confirming flag set, the three listed permissions are stored
        // as confirmed and the flag is cleared. These are two separate edits, each applied
        // asynchronously.
        if (preferences.getBoolean("permission_confirming_state", false)) {
            final Set<String> confirmed = new HashSet<>();
            confirmed.add(Manifest.permission.ACCESS_FINE_LOCATION);
            confirmed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            confirmed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            preferences.edit().putStringSet("confirmed_permission", confirmed).apply();
            preferences.edit().putBoolean("permission_confirming_state", false).apply();
        }

        initializer = new CoreComponent(this).getHomeProvider();
        // Runs after the rest of the setup, so the launch-day tracking sees the initialised state.
        initializer.trackLaunchDay();

        campaignNotifier = new RepositoryComponent(this).createCampaignNotifier();
        // The notifier is kept in a field after it is shown, so it stays reachable from the
        // application.
        campaignNotifier.showCampaignNotification();
    }

}
