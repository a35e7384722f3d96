/*
 * Builds the JSON body and signed HTTP headers for the printer-ID request that PrinterIDSequence
 * POSTs. The body carries up to four device fields from a PrinterIDRequestParam, each included
 * only when it is set. The headers pair a client ID read from FxStrUtil with an HMAC signature
 * over a fresh random string, keyed by the parameter's request key. createBody and createHeader
 * are independent and can be called in either order.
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

public class PrinterIDRequest {
    public static final String JSON_KEY_SERIALNUMBER = "serialNumber";
    public static final String JSON_KEY_MACADDRESS = "macAddress";
    public static final String JSON_KEY_MODELNAME = "modelName";
    public static final String JSON_KEY_REGION = "region";

    public final PrinterIDRequestParam printerIDRequestParam;

    /**
     * コンストラクタ
     */
    public PrinterIDRequest(PrinterIDRequestParam param) {
        printerIDRequestParam = param;
    }

    /**
     * プリンタID取得用リクエストのbodyを作成
     * @return bodyのデータ
     */
    public String createBody() {
        JSONObject jsonObj = new JSONObject();
        // Starts empty so that a JSONException while building the body yields "" instead of null.
        String dataStr = "";
        try {
            // Each key is added only when its value is non-null and non-empty. For example, model
            // "M1", an empty serial, region "1" and MAC "AA" give a body with modelName, region
            // and macAddress but no serialNumber.
            if (!CommonUtil.isNullOrEmpty(printerIDRequestParam.getSerialNo())) {
                // 「serialNumber」パラメータ
                jsonObj.put(JSON_KEY_SERIALNUMBER, printerIDRequestParam.getSerialNo());
            }
            if (!CommonUtil.isNullOrEmpty(printerIDRequestParam.getMacAddress())) {
                // 「macAddress」パラメータ
                jsonObj.put(JSON_KEY_MACADDRESS, printerIDRequestParam.getMacAddress());
            }
            if (!CommonUtil.isNullOrEmpty(printerIDRequestParam.getModelName())) {
                // 「modelName」パラメータ
                jsonObj.put(JSON_KEY_MODELNAME, printerIDRequestParam.getModelName());
            }
            // The region code is sent exactly as received. It is not mapped to a tenant, as
            // TokenRequestParam does.
            if (!CommonUtil.isNullOrEmpty(printerIDRequestParam.getDeviceRegion())) {
                // 「region」パラメータ
                jsonObj.put(JSON_KEY_REGION, printerIDRequestParam.getDeviceRegion());
            }

            // JSONをstringに変換
            dataStr = jsonObj.toString();
            // The full body, including serial number and MAC address, goes to the debug log.
            EISLog.d(dataStr);
        } catch (JSONException e) {
            // On JSONException only the stack text is logged, and the initial empty string is
            // returned.
            EISLog.d(CommonUtil.exceptionToString(e));
        }
        return dataStr;
    }

    /**
     * プリンタID取得用リクエストのヘッダデータを作成
     * @return ヘッダデータ
     */
    public Map<String, String> createHeader() {
        Map<String, String> headerMap = new HashMap<>();
        try {
            headerMap.put("Content-Type", "application/json; charset=utf-8");
            String clientId = FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDServerClientID);
            headerMap.put("Eis-Client-Id", clientId);
            // A new 32-character random string is made per call and signed with the request key,
            // so each call yields its own Data and Signature pair.
            String dataString = CommonUtil.createRandomString(32);
            String signature = CommonUtil.createHmacSignature(dataString, printerIDRequestParam.getRequestKey());
            StringBuilder authString = new StringBuilder();
            // The header value has the form Data=<random>,Signature=<signature>.
            authString.append("Data=").append(dataString).append(",").append("Signature=").append(signature);
            headerMap.put("Authorization", authString.toString());
        } catch (InvalidKeyException e) {
            // A rejected key becomes an unchecked IllegalArgumentException. Inside
            // PrinterIDSequence this ends as a connection-error detailed code.
            throw new IllegalArgumentException(e);
        }
        return headerMap;
    }
}
