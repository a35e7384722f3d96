package app.appinfo;

/**
 * The callback is cast to CloudConfigApplier when used, so it must be one.
 */
public interface AppInfoFetcher {

    interface AppInfoCallback {}
}
