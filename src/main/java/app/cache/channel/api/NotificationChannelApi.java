package app.cache.channel.api;

import androidx.annotation.WorkerThread;

import app.cache.channel.api.request.ApiRequest;
import app.cache.channel.api.request.impl.CreateChannelRequest;
import app.cache.channel.api.request.impl.GetChannelsRequest;

import j.b0;
import j.c0;
import j.e0;
import j.h0;
import j.z;

import java.io.IOException;

import org.json.JSONException;

public class NotificationChannelApi {
    public static NotificationChannelApi instance;

    /**
     * Only a GetChannelsRequest is accepted; any other ApiRequest fails the cast with
     * ClassCastException. Must not run on the main thread.
     */
    @WorkerThread
    public <REQ extends ApiRequest> h0 fetchChannels(REQ apiRequest) throws IOException {
        z client = new z(new z.b_2());
        c0 requestInfo = new c0.a_2().e(((GetChannelsRequest) apiRequest).toUrl()).a();
        b0 call = (b0) client.a(requestInfo);
        return call.a().g;
    }

    /**
     * Only a CreateChannelRequest is accepted. The action goes in the URL and the credentials in
     * the JSON body.
     */
    @WorkerThread
    public <REQ extends ApiRequest> h0 createChannel(REQ apiRequest) throws IOException, JSONException {
        z client = new z(new z.b_2());
        CreateChannelRequest channelRequestInfo = (CreateChannelRequest) apiRequest;
        e0 requestBody = channelRequestInfo.toRequestBody();
        c0 requestInfo = new c0.a_2()
                .e("https://www.leanplum.com/api?action=addAndroidNotificationChannel")
                .c("POST", requestBody)
                .a();
        b0 call = (b0) client.a(requestInfo);
        return call.a().g;
    }
}
