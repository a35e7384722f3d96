package app.appinfo;

import app.menu.PrinterConnectionTask;

/**
 * Holds the cancel flag and network binding that AppInfoFetchTask reads and resets.
 */
public final class AppInfoJsonFetcher implements AppInfoFetcher {

    public static AppInfoJsonFetcher instance;

    public Thread thread = null;
    public boolean cancelled = false;
    public PrinterConnectionTask networkBinding;

    public AppInfoJsonFetcher() {
        this.networkBinding = PrinterConnectionTask.getInstance("DownloadAppInfoJson");
    }
}
