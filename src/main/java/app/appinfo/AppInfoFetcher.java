/*
 * Declares the callback that receives a fetched configuration as ConfigJson.
 */
package app.appinfo;

import app.cache.config.model.ConfigJson;

public interface AppInfoFetcher {

    interface AppInfoCallback {
        void applyConfig(ConfigJson jsonData);
    }
}
