/*
 * Builds a DeviceInfo from the default locale's language tag and the display's pixel width and
 * height.
 */
package analytics.dispatch;

import android.util.DisplayMetrics;

import java.util.Locale;

public final class DeviceInfoProvider extends InitializableLogger {

    public DeviceInfoProvider(AnalyticsCore analyticsCore) {
        super(analyticsCore);
    }

    @Override
    public final void onInitialize() {
    }

    public final DeviceInfo getDeviceInfo() {
        ensureInitialized();
        // Metrics are read from the analytics context's resources on each call, so nothing is
        // cached.
        DisplayMetrics metrics = getAnalyticsContext().context.getResources().getDisplayMetrics();

        DeviceInfo info = new DeviceInfo();
        info.language = LocaleUtils.getLanguageTag(Locale.getDefault());
        info.width = metrics.widthPixels;
        info.height = metrics.heightPixels;
        return info;
    }
}
