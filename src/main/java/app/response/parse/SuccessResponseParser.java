/*
 * Extracts the success boolean from the first element of the JSON response array; the constructor
 * only stores the text.
 */
package app.response.parse;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessResponseParser extends BaseResponse {
    public String json;

    public SuccessResponseParser(String json) {
        super();

        this.json = json;
    }

    /**
     * レスポンス成否を取り出す
     *
     * @return このインスタンス
     */
    @NonNull
    public SuccessResponseParser parseResponse() throws JSONException {
        try {
            // A missing key or a wrong type raises JSONException, which propagates and leaves
            // success at its previous value.
            this.success = new JSONObject(json).optJSONArray("response").getJSONObject(0).getBoolean("success");
            return this;
        } catch (JSONException e) {
            throw e;
        }
    }

}
