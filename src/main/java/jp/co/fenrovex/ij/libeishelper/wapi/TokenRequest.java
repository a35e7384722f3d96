/*
 * Builds the XML body and signed HTTP headers for a token request from a TokenRequestParam. The
 * body is assembled as text, with one element per non-empty value in a fixed order. The headers
 * carry an HMAC signature over a fresh random string, keyed by the parameter's region-specific
 * request key.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

public class TokenRequest {
    public final TokenRequestParam tokenRequestParam;

    /**
     * コンストラクタ
     */
    public TokenRequest(final TokenRequestParam param) {
        tokenRequestParam = param;
    }

    /**
     * トークン取得用リクエストのbodyを作成
     * @return bodyのデータ
     */
    public String createBody() {
        StringBuilder dataStr = new StringBuilder();
        // Elements always appear in the order tenant_id, service_id, mac_address. For example,
        // region "1" with MAC "AA" gives
        // <request><tenant_id>cmj</tenant_id><service_id>001</service_id><mac_address>AA</mac_address></request>.
        dataStr.append("<request>");
        // tenant_id is left out when the region matched no case, because tenantID is then null.
        if (!CommonUtil.isNullOrEmpty(tokenRequestParam.getTenantID())) {
            dataStr.append("<tenant_id>");
            dataStr.append(tokenRequestParam.getTenantID());
            dataStr.append("</tenant_id>");
        }
        // getServiceID returns a constant, so this element is present in every body.
        if (!CommonUtil.isNullOrEmpty(tokenRequestParam.getServiceID())) {
            dataStr.append("<service_id>");
            dataStr.append(tokenRequestParam.getServiceID());
            dataStr.append("</service_id>");
        }
        if (!CommonUtil.isNullOrEmpty(tokenRequestParam.getMacAddress())) {
            dataStr.append("<mac_address>");
            dataStr.append(tokenRequestParam.getMacAddress());
            dataStr.append("</mac_address>");
        }
        dataStr.append("</request>");
        EISLog.d(dataStr.toString());

        return dataStr.toString();
    }

    /**
     * トークン取得用リクエストのヘッダデータを作成
     * @return ヘッダデータ
     */
    public Map<String, String> createHeader() {
        Map<String, String> headerMap = new HashMap<>();
        try {
            // Unlike the JSON requests, this one declares an XML content type and sends a fixed
            // app-id header in place of a client ID.
            headerMap.put("Content-Type", "application/xml");
            headerMap.put("x-registerapp-id", "eisprinter");
            // A new 32-character random string is made per call and signed with the region's key.
            // The result goes into the header as Data=<random>,Signature=<signature>.
            String dataString = CommonUtil.createRandomString(32);
            String signature = CommonUtil.createHmacSignature(dataString, tokenRequestParam.getRequestKey());
            StringBuilder authString = new StringBuilder();
            authString.append("Data=").append(dataString).append(",").append("Signature=").append(signature);
            headerMap.put("Authorization", authString.toString());
        } catch (InvalidKeyException e) {
            // A rejected key becomes an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return headerMap;
    }
}
