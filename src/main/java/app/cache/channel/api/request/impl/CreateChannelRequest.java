package app.cache.channel.api.request.impl;

import app.cache.channel.api.request.ApiRequest;

import j.d0;
import j.e0;
import j.k0.e_2;
import j.y;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChannelRequest implements ApiRequest {
    public String appId;
    public String clientKey;
    public String channelId;
    public String channelName;

    public CreateChannelRequest(String appId, String clientKey, String channelId, String channelName) {
        this.appId = appId;
        this.clientKey = clientKey;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    /**
     * importance, showBadge and default are fixed here. apiVersion matches the value
     * GetChannelsRequest sends.
     */
    public e0 toRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject
                .put("appId", appId)
                .put("clientKey", clientKey)
                .put("apiVersion", "1.0.6")
                .put("id", channelId)
                .put("name", channelName)
                .put("importance", 3)
                .put("showBadge", false)
                .put("default", true);
        y contentType = y.b("application/json; charset=utf-8");
        String json = jsonObject.toString();
        Charset charset = StandardCharsets.UTF_8;
        y bodyType = contentType;
        // When contentType is null, the JSON is still encoded as UTF-8 and bodyType stays null.
        if (contentType != null) {
            Charset declaredCharset;
            // Charset.forName throws IllegalArgumentException subclasses for bad or unsupported
            // names, so both cases fall back to UTF-8 below.
            try {
                if (contentType.b != null) {
                    declaredCharset = Charset.forName(contentType.b);
                } else {
                    declaredCharset = null;
                }
            } catch (IllegalArgumentException e) {
                declaredCharset = null;
            }
            charset = declaredCharset;
            if (declaredCharset == null) {
                // No usable charset in the media type: encode as UTF-8 and declare it
                charset = StandardCharsets.UTF_8;
                bodyType = y.b(contentType + "; charset=utf-8");
            }
        }
        // Length is a byte count, not a character count: "é" encodes to two bytes in UTF-8.
        byte[] bytes = json.getBytes(charset);
        int length = bytes.length;
        e_2.c(bytes.length, 0, length);
        return new d0(bodyType, length, bytes, 0);
    }
}
