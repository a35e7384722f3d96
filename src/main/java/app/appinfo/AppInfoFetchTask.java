/*
 * Fetches a JSON configuration over HTTPS on a background thread and always answers the callback
 * with a ConfigJson: it holds the body text on success and null on cancel or on a non-200 status.
 * Exceptions deliver whatever jsonString holds. The owner's cancelled flag is checked before
 * connecting, after connecting and before each body line. Each check that finds it set clears it,
 * so one cancel stops one run. onScanComplete(0) is called on entry, and onScanProgress(0) is
 * called on the way out of each normal, cancelled or failed path.
 */
package app.appinfo;

import android.os.Process;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.cache.config.CloudConfigApplier;
import app.cache.config.model.ConfigJson;

public class AppInfoFetchTask implements Runnable {

    public final AppInfoFetcher.AppInfoCallback callback;
    public final AppInfoJsonFetcher owner;

    public AppInfoFetchTask(AppInfoJsonFetcher owner, AppInfoFetcher.AppInfoCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String jsonString = null;
        HttpsURLConnection connection = null;
        try {
            owner.networkBinding.onScanComplete(0);
            if (owner.cancelled) {
                owner.cancelled = false;
                owner.networkBinding.onScanProgress(0);
                if (callback != null) {
                    ConfigJson out = new ConfigJson(null);
                    ((CloudConfigApplier) callback).applyConfig(out);
                }
                return;
            }
            // The system property appinfo.url overrides the built-in address.
            URL url = new URL(System.getProperty("appinfo.url", "https://content.example/app/common/info/ijs_conf.json"));
            connection = (HttpsURLConnection) url.openConnection();
            // The 3000 ms limit applies to connecting only.
            connection.setConnectTimeout(3000);
            connection.connect();
            if (owner.cancelled) {
                owner.cancelled = false;
                connection.disconnect();
                owner.networkBinding.onScanProgress(0);
                if (callback != null) {
                    ConfigJson out = new ConfigJson(null);
                    ((CloudConfigApplier) callback).applyConfig(out);
                }
                return;
            }
            // Only status 200 reads a body; any other code, such as 404, ends with a null-json
            // result.
            if (connection.getResponseCode() == 200) {
                StringBuffer sb = new StringBuffer();
                BufferedReader inbf = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                try {
                    String val;
                    // readLine strips line breaks, so a body sent as two lines "{" and "}" is
                    // stored as "{}".
                    while ((val = inbf.readLine()) != null) {
                        // Checked once per line, so a cancel mid-body discards the lines already
                        // read.
                        if (owner.cancelled) {
                            owner.cancelled = false;
                            inbf.close();
                            connection.disconnect();
                            owner.networkBinding.onScanProgress(0);
                            if (callback != null) {
                                ConfigJson out = new ConfigJson(null);
                                ((CloudConfigApplier) callback).applyConfig(out);
                            }
                            return;
                        }
                        sb.append(val);
                    }
                    jsonString = String.valueOf(sb);
                    inbf.close();
                } catch (Throwable throwable) {
                    // Closes the reader, attaches any close failure as suppressed and rethrows, so
                    // the outer catch still disconnects and reports.
                    try {
                        inbf.close();
                    } catch (Throwable th) {
                        throwable.addSuppressed(th);
                    }
                    throw throwable;
                }
            } else {
                connection.disconnect();
                owner.networkBinding.onScanProgress(0);
                if (callback != null) {
                    ConfigJson out = new ConfigJson(null);
                    ((CloudConfigApplier) callback).applyConfig(out);
                }
                return;
            }
            connection.disconnect();
            owner.networkBinding.onScanProgress(0);
            if (callback != null) {
                ConfigJson out = new ConfigJson(jsonString);
                ((CloudConfigApplier) callback).applyConfig(out);
            }
        } catch (Exception exception) {
            // jsonString is only set once the whole body was read
            if (connection != null) {
                connection.disconnect();
            }
            owner.networkBinding.onScanProgress(0);
            if (callback != null) {
                ConfigJson out = new ConfigJson(jsonString);
                ((CloudConfigApplier) callback).applyConfig(out);
            }
        } catch (Throwable th) {
            if (connection != null) {
                connection.disconnect();
            }
            owner.networkBinding.onScanProgress(0);
            if (callback != null) {
                ConfigJson out = new ConfigJson(jsonString);
                ((CloudConfigApplier) callback).applyConfig(out);
            }
            throw th;
        }
    }
}
