/*
 * Parses the JSON body returned by the connect-ID server and keeps its connectId value for
 * ConnectIDSequence to validate and return.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectIDResponse {
    /** 「connectId」レスポンス項目名 */
    public static final String JSON_KEY_CONNECTID = "connectId";

    /**
     * コネクトID
     */
    public String connectId;

    /**
     * コネクトIDを取得.
     * @return コネクトID
     */
    public String getConnectId() {
        return connectId;
    }

    /**
     * レスポンスの文字列データを設定.
     * @param apiResponseStr レスポンスの文字列データ
     */
    public void putResponseRawData(final String apiResponseStr) {
        try {
            // Cleared first, so a reused object cannot keep an ID from an earlier response when
            // the new body lacks one or fails to parse.
            connectId = null;
            JSONObject respJsonObj = new JSONObject(apiResponseStr);
            // コネクトID取得
            if (respJsonObj.isNull(JSON_KEY_CONNECTID) == false) {
                connectId = respJsonObj.getString(JSON_KEY_CONNECTID);
            }

            EISLog.d("connectId: " + connectId);
        } catch (JSONException e) {
            // A malformed body becomes an unchecked IllegalArgumentException, and connectId stays
            // null.
            throw new IllegalArgumentException(e);
        }
    }
}
