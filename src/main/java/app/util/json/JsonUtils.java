/*
 * Helpers that add entries to an org.json object only when there is something to add.
 */
package app.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * A null value throws NullPointerException instead of being skipped.
     */
    public static void putIfNotEmpty(JSONObject jobj, String key, String value) throws JSONException {
        if (!value.isEmpty()) {
            jobj.put(key, value);
        }
    }

    /**
     * Null or empty arrays add nothing; otherwise the elements are appended to a new JSONArray in
     * order.
     */
    public static void putStringArray(JSONObject jobj, String key, String[] values) throws JSONException {
        if (values != null && values.length > 0) {
            JSONArray arr = new JSONArray();
            for (String val : values) {
                arr.put(val);
            }
            jobj.put(key, arr);
        }
    }
}
