/*
 * Builds the two sources a CloudConfigSource reads: an AppInfoCloudSettings over the process-wide
 * AppInfoJsonFetcher, created only when its static instance is absent, and a ServiceHolder over
 * the application. These fields belong to each instance, not to the class, and every
 * getViewModelFactory call wraps them in a new CloudConfigSource.
 */
package app.di2;

import android.app.Application;

import androidx.annotation.NonNull;

import app.appinfo.AppInfoJsonFetcher;
import app.cache.config.CloudConfigSource;
import app.velvanex.AppInfoCloudSettings;
import app.velvanex.AppInfoSource;
import app.velvanex.ServiceHolder;
import holder.ContextHolder;
import preferences.AppInfoCloudPreferences;

public class ServiceComponent {

    public AppInfoSource profileRepository;
    public ServiceHolder printRepository;

    public ServiceComponent(Application app) {
        // Lazily create the shared fetcher
        if (AppInfoJsonFetcher.instance == null) {
            AppInfoJsonFetcher.instance = new AppInfoJsonFetcher();
        }
        profileRepository = new AppInfoCloudSettings(
                AppInfoJsonFetcher.instance,
                new AppInfoCloudPreferences(app));
        printRepository = new ServiceHolder(new ContextHolder(app));
    }

    @NonNull
    public CloudConfigSource getViewModelFactory() {
        return new CloudConfigSource(
                profileRepository,
                printRepository);
    }
}
