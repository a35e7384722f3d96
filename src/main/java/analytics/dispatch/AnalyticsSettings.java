/*
 * Caches two settings for the owning core: whether the current process counts as the main one,
 * decided once, and the allowed event ids parsed from a comma-separated constant. Static getters
 * read other values straight from AnalyticsConstants.
 */
package analytics.dispatch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.feature.util.ProcessNameProvider;
import app.support.util.AppHelper;

import java.util.HashSet;
import java.util.Set;

public final class AnalyticsSettings {

    public final AnalyticsCore owner;

    public Set<Integer> allowedIds;
    public String cachedIdsString;

    /**
     * Null until isMainProcess first runs; volatile so the unlocked check sees the value set
     * inside the synchronized block.
     */
    public volatile Boolean mainProcessFlag;

    public AnalyticsSettings(AnalyticsCore owner) {
        AppHelper.requireNonNull(owner);
        this.owner = owner;
    }

    public final boolean isMainProcess() {
        if (mainProcessFlag == null) {
            synchronized (this) {
                if (mainProcessFlag == null) {
                    Context context = owner.context;
                    ApplicationInfo info = context.getApplicationInfo();
                    String processName = ProcessNameProvider.getProcessName();
                    // With application info present the flag is decided here: true if the app's
                    // process name equals the current one or the current process is the fixed
                    // analytics process, otherwise false.
                    if (info != null) {
                        String name = info.processName;
                        mainProcessFlag = (name != null && name.equals(processName)) || "com.google.android.gms.analytics".equals(processName);
                    }

                    if ((mainProcessFlag == null || !mainProcessFlag) && "com.google.android.gms.analytics".equals(processName)) {
                        mainProcessFlag = true;
                    }

                    // Default to the main process if there are issues
                    if (mainProcessFlag == null) {
                        // Reached only when application info was null and the current process is
                        // not the analytics process.
                        mainProcessFlag = true;
                        owner.getLogger().logErrorMessage("My process not in the list of running processes");
                    }
                }
            }
        }


        return mainProcessFlag;
    }

    public final Set<Integer> getAllowedIds() {
        String rawIds = AnalyticsConstants.eventIds.value;
        // The cached set is reused only while the constant's text equals the text it was parsed
        // from, so a changed value is reparsed.
        if (allowedIds != null && cachedIdsString != null && cachedIdsString.equals(rawIds)) {
            return allowedIds;
        }

        String[] idsAsString = TextUtils.split(rawIds, ",");
        Set<Integer> ids = new HashSet<>();

        // For example "1,2,x" yields {1, 2}: entries that fail to parse are dropped instead of
        // failing the whole call.
        for (String id : idsAsString) {
            try {
                ids.add(Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
                // Entries that are not numbers are skipped.
            }
        }

        cachedIdsString = rawIds;
        allowedIds = ids;
        return allowedIds;
    }

    public static String getCollectPath() {
        return AnalyticsConstants.collectPath.value;
    }

    public static String getBatchPath() {
        return AnalyticsConstants.batchPath.value;
    }

    public static String getHostName() {
        return AnalyticsConstants.hostName.value;
    }

    public static int getMaxHits() {
        return AnalyticsConstants.maxHits.value.intValue();
    }

    public static long getDispatchPeriod() {
        return AnalyticsConstants.dispatchPeriod.value.longValue();
    }
}
