package app.appinfo;

import app.menu.KeyedNetworkListener;

/**
 * Holds the cancel flag and logger that AppInfoFetchTask reads and resets.
 */
public final class AppInfoJsonFetcher implements AppInfoFetcher {

    public static AppInfoJsonFetcher instance;

    public Thread thread = null;
    public boolean cancelled = false;
    public KeyedNetworkListener log;

    public AppInfoJsonFetcher() {
        this.log = KeyedNetworkListener.getInstance("DownloadAppInfoJson");
    }
}
