/*
 * Bundles the settings storage with a holder object and reads back the last cached config JSON.
 * CloudConfigApplier uses it as its fallback when new JSON does not parse.
 */
package app.cache.config;

import app.cache.config.model.ConfigJson;
import app.velvanex.AppInfoCloudSettings;
import app.velvanex.AppInfoSource;
import app.velvanex.ServiceHolder;

public final class CloudConfigSource {
    public AppInfoSource storage;
    public ServiceHolder cacheStore;

    public CloudConfigSource(AppInfoSource storage, ServiceHolder cacheStore) {
        this.storage = storage;
        this.cacheStore = cacheStore;
    }

    /**
     * Never returns null. When the key is absent, the returned wrapper holds a null json string.
     */
    public ConfigJson readCachedConfig() {
        return new ConfigJson(((AppInfoCloudSettings) storage).preferences.preferences.getString("app_info_cloud.json", null));
    }
}
