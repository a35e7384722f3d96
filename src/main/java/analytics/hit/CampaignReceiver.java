/*
 * Logs the referrer text from install-referrer broadcasts through the AnalyticsCore logger. It
 * also offers a check on whether a named receiver component is enabled, and caches that answer for
 * the life of the process.
 */
package analytics.hit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import analytics.dispatch.AnalyticsCore;

import analytics.dispatch.LocaleUtils;
import app.support.util.AppHelper;

public class CampaignReceiver extends BroadcastReceiver {
    /**
     * Null means not yet computed; once it is set, this class never recomputes it.
     */
    public static Boolean cachedEnabled;

    public static boolean isReceiverEnabled(Context context) {
        AppHelper.requireNonNull(context);
        if (cachedEnabled != null) {
            return cachedEnabled.booleanValue();
        }
        boolean enabled = LocaleUtils.isComponentEnabled(context, "com.google.android.gms.analytics.CampaignTrackingReceiver", true);
        cachedEnabled = Boolean.valueOf(enabled);
        return enabled;
    }

    /**
     * Install referrer broadcasts: the referrer text is recorded in the analytics log.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent yields both a null referrer and a null action, and either one causes the
        // early return.
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent == null ? null : intent.getAction())
                || referrer == null) {
            return;
        }
        AnalyticsCore.getInstance(context).getLogger().logVerbose("CampaignTrackingReceiver received", referrer);
    }
}
