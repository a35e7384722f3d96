/*
 * Builds the JSON body and signed HTTP headers for the connect-ID request that ConnectIDSequence
 * POSTs. The body carries the serial number and MAC address from a ConnectIDRequestParam. The
 * headers pair a client ID read from FxStrUtil with an HMAC signature over a fresh random string,
 * keyed by the parameter's request key. createBody and createHeader do not depend on each other
 * and can be called in either order.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;
import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectIDRequest {
    public static final String JSON_KEY_SERIALNUMBER = "serialNumber";
    public static final String JSON_KEY_MACADDRESS = "macAddress";

    public final ConnectIDRequestParam connectIDRequestParam;

    /**
     * コンストラクタ
     */
    public ConnectIDRequest(final ConnectIDRequestParam param) {
        connectIDRequestParam = param;
    }

    /**
     * コネクトID取得用リクエストのbodyを作成
     * @return bodyのデータ
     */
    public String createBody() {
        JSONObject jsonObj = new JSONObject();
        // Starts as an empty string so that, if building the JSON throws, the caller receives ""
        // rather than null.
        String dataStr = "";
        try {
            // Each key is added only when its value is non-null and non-empty. For example, serial
            // "ABC123" with an empty MAC address yields the body {"serialNumber":"ABC123"}.
            if (!CommonUtil.isNullOrEmpty(connectIDRequestParam.getSerialNo())) {
                // 「serialNumber」パラメータ
                jsonObj.put(JSON_KEY_SERIALNUMBER, connectIDRequestParam.getSerialNo());
            }
            if (!CommonUtil.isNullOrEmpty(connectIDRequestParam.getMacAddress())) {
                // 「macAddress」パラメータ
                jsonObj.put(JSON_KEY_MACADDRESS, connectIDRequestParam.getMacAddress());
            }
            // JSONをstringに変換
            dataStr = jsonObj.toString();
            // The full body, including serial and MAC, goes to the debug log.
            EISLog.d(dataStr);

        } catch (JSONException e) {
            // On JSONException only the stack text is logged, and the method still returns the
            // initial empty string.
            EISLog.d(CommonUtil.exceptionToString(e));
        }
        return dataStr;
    }

    /**
     * コネクトID取得用リクエストのヘッダデータを作成
     * @return ヘッダデータ
     */
    public Map<String, String> createHeader() {
        Map<String, String> headerMap = new HashMap<>();
        try {
            headerMap.put("Content-Type", "application/json; charset=utf-8");
            String clientId = FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDServerClientID);
            headerMap.put("Eis-Client-Id", clientId);
            // A new 32-character random string is made on every call and signed with the request
            // key, so each call produces its own Data and Signature pair.
            String dataString = CommonUtil.createRandomString(32);
            String signature = CommonUtil.createHmacSignature(dataString, connectIDRequestParam.getRequestKey());
            StringBuilder authString = new StringBuilder();
            // The header value has the form Data=<random>,Signature=<signature>, with a comma and
            // no spaces between the two parts.
            authString.append("Data=").append(dataString).append(",").append("Signature=").append(signature);
            headerMap.put("Authorization", authString.toString());
        } catch (InvalidKeyException e) {
            // A key rejected by the HMAC step surfaces as an unchecked IllegalArgumentException.
            // Inside ConnectIDSequence this reaches the caller as a connection error.
            throw new IllegalArgumentException(e);
        }
        return headerMap;
    }
}
