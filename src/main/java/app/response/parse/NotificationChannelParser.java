/*
 * Parses a JSON response string into a success flag plus the id and name of the first notification
 * channel. The constructor only stores the text. parseResponse does the work and returns the same
 * instance, so it can be chained.
 */
package app.response.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationChannelParser extends BaseResponse {
    public String json;
    public String channelId;
    public String channelName;

    public NotificationChannelParser(String json) {
        super();

        // The channel fields start empty, so they are non-null before parsing or when parsing
        // fails early.
        this.channelName = "";
        this.channelId = "";
        this.json = json;
    }

    public NotificationChannelParser parseResponse() throws JSONException {
        try {
            JSONObject responseJson = new JSONObject(json).optJSONArray("response").getJSONObject(0);

            this.success = responseJson.getBoolean("success");

            // Only the first channel entry is read, and any later entries are ignored. If a lookup
            // here throws, success has already been set.
            JSONObject notificationChannelsObject = responseJson.getJSONArray("notificationChannels").getJSONObject(0);
            this.channelId = notificationChannelsObject.getString("id");
            this.channelName = notificationChannelsObject.getString("name");

            return this;
        } catch (JSONException e) {
            throw e;
        }
    }

}
