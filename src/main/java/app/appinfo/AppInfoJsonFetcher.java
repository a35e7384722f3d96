package app.appinfo;

import app.menu.PrinterConnectionTask;

/**
 * Holds the cancel flag and logger that AppInfoFetchTask reads and resets.
 */
public final class AppInfoJsonFetcher implements AppInfoFetcher {

    public static AppInfoJsonFetcher instance;

    public Thread thread = null;
    public boolean cancelled = false;
    public PrinterConnectionTask log;

    public AppInfoJsonFetcher() {
        this.log = PrinterConnectionTask.getInstance("DownloadAppInfoJson");
    }
}
