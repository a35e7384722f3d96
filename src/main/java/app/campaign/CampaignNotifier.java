/*
 * Gates Leanplum start-up and event tracking on the region resolver's support flag and the
 * usage-survey agreement state, with each public method except addPendingCampaign holding one
 * static lock. showCampaignNotification builds a user profile and a push customizer. It starts
 * Leanplum at once if the OS has no notification channels or the campaign channel already exists.
 * Otherwise it stores a TaskListener that fetches and, if needed, creates that channel over the
 * web API before starting Leanplum in onFinish. addPendingCampaign parks statistics in the shared
 * EntryRegistry.entries map, dismissCampaign later sends and removes only the print-end entry, and
 * triggerCampaign and scheduleCampaign send an event immediately.
 */
package app.campaign;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.NotificationCompat;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumPushNotificationCustomizer;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.di.AppHolder;
import app.cache.channel.api.request.impl.CreateChannelRequest;
import app.cache.channel.api.request.impl.GetChannelsRequest;
import app.response.parse.NotificationChannelParser;
import app.prefs.AppContextHolder;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.print.task.PrintAsyncTask;
import app.print.task.TaskListener;
import app.velvanex.ConfigHolder;
import app.velvanex.LeanplumController;
import app.velvanex.Marker;
import app.velvanex.PairHolder;
import app.velvanex.PrintExtensionUpdater;
import app.velvanex.UsageSurveyStore;
import app.printer.model.AnalyticsKeys;
import app.printer.model.EventNames;
import app.printer.model.PrinterInfo;
import app.printer.model.PrinterRegistration;
import app.printer.model.Region;
import app.printer.model.RegionResolver;
import app.printer.model.Status;
import app.printer.model.UsageStatistics;
import app.printer.model.UserProfile;
import app.cache.EntryRegistry;
import app.printer.network.NetworkBinder;
import app.velvanex.AppLauncherProvider;
import app.image.model.IconHolder;
import app.image.model.ImageHolder;

public class CampaignNotifier {

    /**
     * ロック
     */
    public static final Object lock = new Object();

    /**
     * Supplies the region resolver, the channel fetch and create calls, the Leanplum start and
     * event tracking used by every method except addPendingCampaign.
     */
    public LeanplumController campaignManager;

    public ConfigHolder configHolder;

    /**
     * Cast to PairHolder in showCampaignNotification to reach both the resource context for the
     * large icon and the AppContextHolder context for the notification service and channel name,
     * so another Marker type fails that cast.
     */
    public Marker contextPair;

    public PrintExtensionUpdater printExtensionUpdater;

    public UsageSurveyStore usageSurveyStore;

    public AppLauncherProvider appLauncherProvider;

    public CampaignNotifier(@NonNull LeanplumController campaignManager, @NonNull ConfigHolder configHolder,
                     @NonNull PrintExtensionUpdater printExtensionUpdater, @NonNull UsageSurveyStore usageSurveyStore, @NonNull Marker contextPair,
                     @NonNull AppLauncherProvider appLauncherProvider) {
        this.campaignManager = campaignManager;
        this.configHolder = configHolder;
        this.printExtensionUpdater = printExtensionUpdater;
        this.usageSurveyStore = usageSurveyStore;
        this.contextPair = contextPair;
        this.appLauncherProvider = appLauncherProvider;
    }

    /**
     * 通知の設定をしてLeanplumを開始する。
     */
    @UiThread
    public void showCampaignNotification() {
        // Held across the whole check-and-start sequence, so callers sharing this static lock
        // cannot both see Leanplum as not started and both reach the start call from here; the
        // tracking methods below take the same lock.
        synchronized (lock) {
            RegionResolver regionResolver = campaignManager.getRegionResolver();
            Region region = regionResolver.resolveRegion();

            Status agreementState = usageSurveyStore.agreementState();
            // Only a supported region with agreement value 1 or 2 makes a target.
            boolean isTargetPrinter = regionResolver.isSupported()
                    && (agreementState.state == 1 || agreementState.state == 2);

            // Leanplumが未開始の場合だけ処理する
            boolean isLeanplumStarted = false;
            // Leanplum.hasStarted is read under AppHolder.LOCK while this class's lock is already
            // held, so any code that takes both locks needs the same order.
            if (isTargetPrinter) {
                synchronized (AppHolder.LOCK) {
                    isLeanplumStarted = Leanplum.hasStarted();
                }
            }

            if (isTargetPrinter && !isLeanplumStarted) {
                // Built once before either start path and captured by onFinish on the channel
                // path, so it reflects the printer and launchers at the time of this call.
                UserProfile userProfile = PrinterHelper.buildUsageReport(new PrinterInfo(printExtensionUpdater.extensionHolder.printerManager.getCurrentPrinter()), configHolder
                        , usageSurveyStore, appLauncherProvider.getAppLaunchers());

                // Reads a drawable by raw resource id and assumes it is a BitmapDrawable; a null
                // drawable leaves the large icon null.
                Drawable icon = ((PairHolder) contextPair).printerSource.context.getResources().getDrawable(2131231086);
                Bitmap largeIcon = icon == null ? null : ((BitmapDrawable) icon).getBitmap();
                ImageHolder images = new ImageHolder(largeIcon);
                IconHolder iconHolder = new IconHolder(R.drawable.ic_notification);
                // Only the NotificationCompat overload applies settings (large icon, small icon,
                // default sound, vibration and lights); the platform Notification.Builder overload
                // leaves the builder unchanged.
                LeanplumPushNotificationCustomizer customizer = new LeanplumPushNotificationCustomizer() {
                    @Override
                    public void customize(Notification.Builder notificationBuilder, Bundle notificationExtras
                            , @Nullable Notification.Style style) {
                    }

                    @Override
                    public void customize(NotificationCompat.Builder notificationBuilder, Bundle notificationExtras) {
                        notificationBuilder.setLargeIcon(images.bitmap);
                        notificationBuilder.setSmallIcon(iconHolder.iconResId);
                        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                    }
                };
                AnalyticsKeys keys = new AnalyticsKeys();

                // Channel work is needed only on Android O (API 26) and later, and only when the
                // system has no channel with id campaign_channel_id; on older releases, or with
                // the channel present, Leanplum starts directly inside the lock.
                boolean needChannel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && ((NotificationManager) ((AppContextHolder) ((PairHolder) contextPair).bridge).context
                                .getSystemService("notification")).getNotificationChannel("campaign_channel_id") == null;

                if (!needChannel) {
                    campaignManager.startLeanplum(userProfile, keys, customizer, region);
                } else {
                    // The listener goes into a static field before the task is executed, and a
                    // later call overwrites it. No failure in doWork escapes it: each one returns
                    // early or is swallowed.
                    ImageUtil.networkSettings = new TaskListener() {

                        @Override
                        public void onStart() {}

                        @Override
                        public void doWork () {

                            boolean canAccess;

                            try {

                                // Binds to the default network for the web API calls; the finally
                                // block releases it with the same tag on every exit, including the
                                // early return after a failed retry.
                                NetworkBinder.acquireDefault("Leanplum's WebAPI via default network.");

                                GetChannelsRequest request =
                                        new GetChannelsRequest(keys.appKey(region), keys.productKey(region));

                                String channelName = ((AppContextHolder) ((PairHolder) contextPair).bridge).context
                                        .getResources().getString(R.string.leanplum_notification_channel_name);

                                NotificationChannelParser parser;
                                // canAccess here means the previous attempt failed: it stays true
                                // when fetchChannels throws, and becomes true when the response
                                // reports success false. Example: a thrown first fetch leaves
                                // parser null and canAccess true, so one retry runs after 1000 ms.
                                canAccess = true;

                                try {
                                    parser = campaignManager.fetchChannels(request);
                                    canAccess = !parser.success;
                                } catch (Exception e) {
                                    parser = null;
                                }

                                // 失敗した場合は1秒後に再試行する
                                if (canAccess) {
                                    // A single retry: if the sleep is interrupted or the second
                                    // fetch throws, doWork returns without creating a channel, and
                                    // a retry that returns a response replaces parser even if it
                                    // also reports failure.
                                    try {
                                        Thread.sleep(1000);
                                        parser = campaignManager.fetchChannels(request);
                                    } catch (Exception ignored) {
                                        return;
                                    }
                                }

                                if (parser != null) {
                                    String channelId = parser.channelId;
                                    String channelNm = parser.channelName;

                                    // True only when the server reports both id and name non-empty
                                    // and equal to campaign_channel_id and the localized channel
                                    // name; then nothing is created. Any mismatch, such as an
                                    // empty channel id, goes on to createChannel.
                                    boolean needReCreateChannel = !TextUtils.isEmpty(channelId)
                                            && !TextUtils.isEmpty(channelNm)
                                            && "campaign_channel_id".equals(channelId)
                                            && channelName.equals(channelNm);

                                    if (!needReCreateChannel) {
                                        canAccess = true;
                                        // Creation follows the fetch pattern: one attempt, then
                                        // one retry after 1000 ms if it threw or reported success
                                        // false; the retry's result is not checked.
                                        CreateChannelRequest createRequest = new CreateChannelRequest(
                                                keys.appKey(region)
                                                , keys.productKey(region)
                                                , "campaign_channel_id"
                                                , channelName);
                                        try {
                                            canAccess = !campaignManager.createChannel(createRequest).success;
                                        } catch (Exception ignored) {
                                        }
                                        if (canAccess) {
                                            try {
                                                Thread.sleep(1000);
                                                campaignManager.createChannel(createRequest);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }

                            } catch (InterruptedException ignored) {
                            } finally {
                                NetworkBinder.releaseDefault("Leanplum's WebAPI via default network.");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Starts Leanplum with the profile, keys, customizer and region
                            // captured when showCampaignNotification ran.
                            campaignManager.startLeanplum(userProfile, keys
                                    , (LeanplumPushNotificationCustomizer) customizer, region);
                        }

                    };

                    // Executed only after networkSettings is assigned above, so the listener built
                    // for this call is the one in place when the task starts.
                    new PrintAsyncTask(null).execute();
                }
            }
        }
    }

    /**
     * イベントを待機状態にする。
     * @param eventName イベント名
     * @param registration 登録情報
     */
    public void addPendingCampaign(@NonNull String eventName, @NonNull PrinterRegistration registration) {
        // The statistics snapshot is taken when the event is parked, not when it is sent; a second
        // call with the same event name replaces the earlier entry in the shared map.
        UsageStatistics usageStatistics = new UsageStatistics(PrinterHelper.createPrintStatistics(printExtensionUpdater, configHolder), registration);
        EntryRegistry.entries.put(eventName, usageStatistics);
    }

    /**
     * 待機中のイベントを送信する。
     */
    @UiThread
    public void dismissCampaign() {
        synchronized (lock) {
            // Only the print-end entry is looked up; entries parked under other names stay in the
            // map.
            String eventName = EventNames.printEnd;
            UsageStatistics statistics = EntryRegistry.entries.get(eventName);
            if (statistics == null) {
                return;
            }
            RegionResolver regionResolver = campaignManager.getRegionResolver();
            Status status = usageSurveyStore.agreementState();
            boolean isEnabled = regionResolver.isSupported() && status.isActive();
            // While tracking is disabled the entry is kept, so a later call after agreement
            // becomes active and the region is supported still sends it.
            if (isEnabled) {
                campaignManager.trackEvent(eventName, statistics);
                EntryRegistry.entries.remove(eventName);
            }
        }
    }

    /**
     * イベントを送信する。
     * @param eventName イベント名
     */
    @UiThread
    public void triggerCampaign(@NonNull String eventName) {
        synchronized (lock) {
            RegionResolver regionResolver = campaignManager.getRegionResolver();
            Status status = usageSurveyStore.agreementState();
            boolean isEnabled = regionResolver.isSupported() && status.isActive();
            if (isEnabled) {
                // A fresh registration is used, so unlike scheduleCampaign the caller supplies no
                // registration data.
                PrinterRegistration registration = new PrinterRegistration();
                UsageStatistics stat = new UsageStatistics(PrinterHelper.createPrintStatistics(printExtensionUpdater, configHolder), registration);
                campaignManager.trackEvent(eventName, stat);
            }
        }
    }

    /**
     * イベントを送信する。
     * @param eventName イベント名
     * @param registration 登録情報
     */
    @UiThread
    public void scheduleCampaign(@NonNull String eventName, @NonNull PrinterRegistration registration) {
        synchronized (lock) {
            RegionResolver regionResolver = campaignManager.getRegionResolver();
            Status status = usageSurveyStore.agreementState();
            boolean isEnabled = regionResolver.isSupported() && status.isActive();
            if (isEnabled) {
                // Same gate as triggerCampaign, but the caller's registration is sent at once
                // rather than parked as addPendingCampaign does.
                UsageStatistics usageStatistics = new UsageStatistics(PrinterHelper.createPrintStatistics(printExtensionUpdater, configHolder), registration);
                campaignManager.trackEvent(eventName, usageStatistics);
            }
        }
    }

}
