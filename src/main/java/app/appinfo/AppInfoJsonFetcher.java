package app.appinfo;

import app.menu.KeyedNetworkListener;

/**
 * Holds the cancel flag and network binding that AppInfoFetchTask reads and resets.
 */
public final class AppInfoJsonFetcher implements AppInfoFetcher {

    public static AppInfoJsonFetcher instance;

    public Thread thread = null;
    public boolean cancelled = false;
    public KeyedNetworkListener networkBinding;

    public AppInfoJsonFetcher() {
        this.networkBinding = KeyedNetworkListener.getInstance("DownloadAppInfoJson");
    }
}
