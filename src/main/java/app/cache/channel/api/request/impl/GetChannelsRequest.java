/*
 * Holds the app credentials for listing notification channels and renders them as a full GET URL
 * for NotificationChannelApi.fetchChannels.
 */
package app.cache.channel.api.request.impl;

import android.net.Uri;

import app.cache.channel.api.request.ApiRequest;

public class GetChannelsRequest implements ApiRequest {
    public String appId;
    public String clientKey;

    public GetChannelsRequest(String appId, String clientKey) {
        this.appId = appId;
        this.clientKey = clientKey;
    }

    public String toUrl() {
        return new Uri.Builder()
                .scheme("https")
                .authority("www.leanplum.com")
                .path("/api")
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("clientKey", clientKey)
                .appendQueryParameter("apiVersion", "1.0.6")
                .appendQueryParameter("action", "getAndroidNotificationChannels")
                .build().toString();
    }
}
