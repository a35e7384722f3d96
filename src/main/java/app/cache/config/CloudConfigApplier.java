package app.cache.config;

import app.cache.config.model.ChannelEntry;
import app.cache.config.model.CloudConfig;
import app.cache.config.model.ConfigJson;
import app.appinfo.AppInfoFetcher;
import app.appinfo.AppInfoJsonFetcher;
import app.velvanex.AppInfoCloudSettings;
import app.support.util.AppHelper;

import java.util.ArrayList;

public class CloudConfigApplier implements AppInfoFetcher.AppInfoCallback {

    public final CloudConfigSource source;

    public CloudConfigApplier(CloudConfigSource source) {
        this.source = source;
    }

    /**
     * Replaces the stored settings with this config, falling back to the cached JSON when the new
     * one does not parse.
     */
    @Override
    public void applyConfig(ConfigJson jsonData) {
        // storage must be an AppInfoCloudSettings whose store is an AppInfoJsonFetcher, or these
        // casts throw.
        AppInfoCloudSettings storage = (AppInfoCloudSettings) source.storage;
        // Stop a fetch that is still running
        AppInfoJsonFetcher fetcher = (AppInfoJsonFetcher) storage.store;
        Thread fetchThread = fetcher.thread;
        if (fetchThread != null) {
            fetchThread.interrupt();
            fetcher.thread = null;
        }
        CloudConfig config = AppHelper.parseRatingConfig(jsonData);
        if (config == null) { // Если не распарсилось, то пытаемся взять из настроек
            jsonData = source.readCachedConfig();
            config = AppHelper.parseRatingConfig(jsonData);
        }
        // Read these before the clear or they are lost. They are written back even when no config
        // parses.
        int _successPrint = storage.getSuccessPrint();
        boolean _showApp = storage.getShowApp();
        int _minVersionCode = storage.getMinVersionCode();
        storage.preferences.preferences.edit().clear().apply();
        storage.preferences.setSuccessPrint(_successPrint);
        storage.preferences.setShowApp(_showApp);
        storage.preferences.setMinVersionCode(_minVersionCode);
        // An unparseable config leaves the preferences cleared apart from the three restored
        // values.
        if (config == null) return;
        storage.preferences.setCloudJson(jsonData.json);
        if (config.json != null) {
            storage.preferences.setShow(config.json.width);
            storage.preferences.setMinVersionCodeApp(config.json.height);
        }
        // Null groups store no ids, while an empty list stores an empty id array. Ids keep list
        // order, and a repeated channelId appears twice. Every entry needs non-null channelNames.
        if (config.primaryGroups != null && config.primaryGroups.groups != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (ChannelEntry entry : config.primaryGroups.groups) {
                ids.add(entry.channelId);
                storage.preferences.setCpSupportModels(entry.channelId, entry.channelNames.toArray(new String[0]));
            }
            storage.preferences.setCpMinVersionCode(ids.toArray(new Integer[0]));
        }
        if (config.secondaryGroups != null && config.secondaryGroups.groups != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (ChannelEntry entry : config.secondaryGroups.groups) {
                ids.add(entry.channelId);
                storage.preferences.setMinpSupportModels(entry.channelId, entry.channelNames.toArray(new String[0]));
            }
            storage.preferences.setMinpMinVersionCode(ids.toArray(new Integer[0]));
        }
        if (config.tertiaryGroups != null && config.tertiaryGroups.groups != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (ChannelEntry entry : config.tertiaryGroups.groups) {
                ids.add(entry.channelId);
                storage.preferences.setPaWebSupportModels(entry.channelId, entry.channelNames.toArray(new String[0]));
            }
            storage.preferences.setPaWebMinVersionCode(ids.toArray(new Integer[0]));
        }
    }
}
