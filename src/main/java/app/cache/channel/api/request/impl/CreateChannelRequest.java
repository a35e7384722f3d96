/*
 * Holds the four values needed to add a notification channel and turns them into a JSON POST body.
 * toRequestBody builds a JSONObject, picks a charset from the media type, and wraps the encoded
 * bytes in an OkHttp RequestBody. NotificationChannelApi.createChannel calls it and sends the
 * result.
 */
package app.cache.channel.api.request.impl;

import app.cache.channel.api.request.ApiRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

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
     * The API version, importance, badge and default flags are constants sent with every request.
     * JSONObject.put with a null value removes the key, so a null field is left out rather than
     * sent as null.
     */
    public RequestBody toRequestBody() throws JSONException {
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
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        String json = jsonObject.toString();
        Charset charset = StandardCharsets.UTF_8;
        MediaType bodyType = contentType;
        // MediaType.parse returns null for a malformed string, in which case the body carries no
        // content type and is still encoded as UTF-8.
        if (contentType != null) {
            // A bad or unsupported charset name reads as null, so both cases fall back to UTF-8
            // below.
            Charset declaredCharset = contentType.charset();
            charset = declaredCharset;
            if (declaredCharset == null) {
                // No usable charset in the media type: encode as UTF-8 and declare it
                charset = StandardCharsets.UTF_8;
                bodyType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        // The byte length, not the string length, is the body length. A non-ASCII name encodes to
        // more bytes than it has chars.
        byte[] bytes = json.getBytes(charset);
        int length = bytes.length;
        // Offset 0 and count equal to the array length always pass this bounds check.
        Util.checkOffsetAndCount(bytes.length, 0, length);
        return RequestBody.create(bodyType, bytes, 0, length);
    }
}
