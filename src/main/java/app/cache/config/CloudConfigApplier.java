/*
 * Receives a fetched config JSON and rewrites the cloud settings preferences from it. It first
 * interrupts any running fetch thread, then parses the JSON, falling back to the cached copy when
 * parsing fails. Next it wipes all preferences, keeping only three values across the wipe. If a
 * config parsed, it stores the JSON, the show rule and three groups of version-keyed model lists.
 */
package app.cache.config;

import app.cache.config.model.SupportModelsEntry;
import app.cache.config.model.CloudConfig;
import app.cache.config.model.ConfigJson;
import app.appinfo.AppInfoFetcher;
import app.appinfo.AppInfoJsonFetcher;
import app.velvanex.AppInfoCloudSettings;
import app.support.util.AppHelper;

import java.util.ArrayList;

public class CloudConfigApplier implements AppInfoFetcher.AppInfoCallback {

    /**
     * Gives access to both the settings storage and the cached JSON used as a fallback.
     */
    public final CloudConfigSource source;

    public CloudConfigApplier(CloudConfigSource source) {
        this.source = source;
    }

    @Override
    public void applyConfig(ConfigJson jsonData) {
        // The source's storage and its store must be these concrete types, or the casts throw
        // ClassCastException.
        AppInfoCloudSettings storage = (AppInfoCloudSettings) source.storage;
        // Stop a fetch that is still running
        AppInfoJsonFetcher fetcher = (AppInfoJsonFetcher) storage.store;
        Thread fetchThread = fetcher.thread;
        if (fetchThread != null) {
            // interrupt() only signals the thread. Clearing the field means a later call will not
            // interrupt the same thread again.
            fetchThread.interrupt();
            fetcher.thread = null;
        }
        CloudConfig config = AppHelper.parseRatingConfig(jsonData);
        if (config == null) { // Если не распарсилось, то пытаемся взять из настроек
            jsonData = source.readCachedConfig();
            config = AppHelper.parseRatingConfig(jsonData);
        }
        // These three values are read before the clear and written back after it, so they survive
        // every apply. All other keys, including the cached JSON and the model lists, are removed.
        int _successPrint = storage.getSuccessPrint();
        boolean _showApp = storage.getShowApp();
        int _minVersionCode = storage.getMinVersionCode();
        storage.preferences.preferences.edit().clear().apply();
        storage.preferences.setSuccessPrint(_successPrint);
        storage.preferences.setShowApp(_showApp);
        storage.preferences.setMinVersionCode(_minVersionCode);
        // When both the new and the cached JSON fail to parse, only the three preserved values
        // remain in storage.
        if (config == null) return;
        // Saving the JSON that parsed, which may be the cached copy, keeps the fallback for the
        // next apply.
        storage.preferences.setCloudJson(jsonData.json);
        // Without a show rule the show flags stay cleared, not at their old values.
        if (config.showRule != null) {
            storage.preferences.setShow(config.showRule.show);
            storage.preferences.setMinVersionCodeApp(config.showRule.minVersionCodeApp);
        }
        // Null groups store no ids, while an empty list stores an empty id array. Ids keep list
        // order, and a repeated minVersionCode appears twice. Every entry needs non-null supportModels.
        if (config.cpEntries != null && config.cpEntries.entries != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (SupportModelsEntry entry : config.cpEntries.entries) {
                ids.add(entry.minVersionCode);
                storage.preferences.setCpSupportModels(entry.minVersionCode, entry.supportModels.toArray(new String[0]));
            }
            storage.preferences.setCpMinVersionCode(ids.toArray(new Integer[0]));
        }
        // Same storage steps as the cp group, written to the minp keys.
        if (config.minpEntries != null && config.minpEntries.entries != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (SupportModelsEntry entry : config.minpEntries.entries) {
                ids.add(entry.minVersionCode);
                storage.preferences.setMinpSupportModels(entry.minVersionCode, entry.supportModels.toArray(new String[0]));
            }
            storage.preferences.setMinpMinVersionCode(ids.toArray(new Integer[0]));
        }
        // Same storage steps again, written to the paweb keys.
        if (config.pawebEntries != null && config.pawebEntries.entries != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (SupportModelsEntry entry : config.pawebEntries.entries) {
                ids.add(entry.minVersionCode);
                storage.preferences.setPaWebSupportModels(entry.minVersionCode, entry.supportModels.toArray(new String[0]));
            }
            storage.preferences.setPaWebMinVersionCode(ids.toArray(new Integer[0]));
        }
    }
}
