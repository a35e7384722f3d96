/*
 * Reads the app-info-cloud settings from the shared preferences held by an AppInfoCloudPreferences
 * wrapper. Each getter reads one key with its own default, and nothing here writes to the store,
 * so an unset key always yields that getter's default.
 */
package app.velvanex;

import app.appinfo.AppInfoFetcher;
import app.domain.appinfo.model.AppInfoCloud;
import preferences.AppInfoCloudPreferences;

public class AppInfoCloudSettings implements AppInfoSource {
    public AppInfoFetcher store;

    public AppInfoCloudPreferences preferences;

    public AppInfoCloudSettings(AppInfoFetcher store, AppInfoCloudPreferences preferences) {
        this.store = store;
        this.preferences = preferences;
    }

    public boolean getShowApp() {
        // Unset means false, so the app is hidden until the key is written as true.
        return this.preferences.preferences.getBoolean("app_info_cloud.show_app", false);
    }

    public int getMinVersionCode() {
        // The default is the lowest int, so when this key is unset no version code is below it.
        return this.preferences.preferences.getInt("app_info_cloud.min_version_code_app", Integer.MIN_VALUE);
    }

    public int getSuccessPrint() {
        return this.preferences.preferences.getInt("app_info_cloud.success_print", 0);
    }

    /**
     * Whether a store review was made, for the version getRatedVersion gives.
     */
    public boolean hasRatedVersion() {
        return this.preferences.preferences.getBoolean("app_info_cloud.version_checked", false);
    }

    public int getRatedVersion() {
        return this.preferences.preferences.getInt("app_info_cloud.checked_version_code", 0);
    }

    public AppInfoCloud.ShowCondition getShowInfo() {
        // The minimum version here comes from a different key than getMinVersionCode's and
        // defaults to Integer.MAX_VALUE, the opposite extreme, so an unset value here lies above
        // every other int.
        return new AppInfoCloud.ShowCondition(this.preferences.preferences.getInt("app_info_cloud.show", 0), this.preferences.preferences.getInt("app_info_cloud.min_version_code", Integer.MAX_VALUE));
    }
}
