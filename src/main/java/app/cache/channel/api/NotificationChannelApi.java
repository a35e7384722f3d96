/*
 * Sends blocking HTTP calls to a remote API and returns the raw response body: a GET that lists
 * notification channels and a POST that adds one. Each method takes an ApiRequest but casts it to
 * one concrete type, so fetchChannels needs a GetChannelsRequest and createChannel needs a
 * CreateChannelRequest. Nothing is shared between calls except the unset static slot.
 */
package app.cache.channel.api;

import androidx.annotation.WorkerThread;

import app.cache.channel.api.request.ApiRequest;
import app.cache.channel.api.request.impl.CreateChannelRequest;
import app.cache.channel.api.request.impl.GetChannelsRequest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

public class NotificationChannelApi {
    public static NotificationChannelApi instance;

    /**
     * Any other ApiRequest type fails the cast with ClassCastException. execute() blocks until the
     * response arrives, hence the worker-thread rule. A non-2xx status does not throw, so callers
     * get that body too.
     */
    @WorkerThread
    public <REQ extends ApiRequest> ResponseBody fetchChannels(REQ apiRequest) throws IOException {
        // A fresh client is built for every call, so no connection pool or settings carry over
        // between requests.
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request requestInfo = new Request.Builder().url(((GetChannelsRequest) apiRequest).toUrl()).build();
        return client.newCall(requestInfo).execute().body();
    }

    @WorkerThread
    public <REQ extends ApiRequest> ResponseBody createChannel(REQ apiRequest) throws IOException, JSONException {
        OkHttpClient client = new OkHttpClient.Builder().build();
        // The URL is fixed here, and every field of the request travels in the JSON body.
        CreateChannelRequest channelRequestInfo = (CreateChannelRequest) apiRequest;
        RequestBody requestBody = channelRequestInfo.toRequestBody();
        Request requestInfo = new Request.Builder()
                .url("https://www.leanplum.com/api?action=addAndroidNotificationChannel")
                .method("POST", requestBody)
                .build();
        // The caller owns the returned body and must close it to release the connection.
        return client.newCall(requestInfo).execute().body();
    }
}
