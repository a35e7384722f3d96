/*
 * Turns a device region code into the tenant ID, server URL and signing key for a token request,
 * and carries the MAC address alongside them. The region is resolved once, in the constructor.
 * TokenRequest then reads the tenant, the fixed service ID and the MAC for the body, and the key
 * for the header.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

public class TokenRequestParam {

    /**
     * テナントIDアルファベット：cel
     */
    public static final String TENANTID_CEL = "cel";
    /**
     * テナントIDアルファベット：cmj
     */
    public static final String TENANTID_CMJ = "cmj";
    /**
     * テナントIDアルファベット：cusa
     */
    public static final String TENANTID_CUSA = "cusa";
    /**
     * サービスID：001
     */
    public static final String SERVICEID_001 = "001";

    public final String macAddress;
    /**
     * Unlike macAddress, these three fields are not final. They are set only when the region
     * matches a case and stay null otherwise.
     */
    public String tenantID;
    public String requestUrl;
    public String requestKey;

    /**
     * コンストラクタ
     * @param pMacAddress MACアドレス
     * @param pDeviceRegion デバイスリージョン
     */
    public TokenRequestParam(final String pMacAddress, final String pDeviceRegion) {
        macAddress = pMacAddress;

        // デバイスリージョン
        switch (pDeviceRegion) {
            case "1":
                tenantID = TENANTID_CMJ;
                requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenServerURL_CMJ);
                requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenKey_CMJ);
                break;
            // Codes "4" and "C" share the cel tenant, URL and key.
            case "4":
            case "C":
                tenantID = TENANTID_CEL;
                requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenServerURL_CEL);
                requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenKey_CEL);
                break;
            case "3":
                tenantID = TENANTID_CUSA;
                requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenServerURL_CUSA);
                requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenKey_CUSA);
                break;
            // Any other code, such as "2", leaves tenantID, requestUrl and requestKey null.
            // TokenRequest then omits tenant_id from the body and signs with a null key.
            default:
        }
    }

    /**
     * テナントID取得
     * @return テナントID. もし、テナントIDが無いか取得できない場合は、null
     */
    public String getTenantID() {
       return tenantID;
    }

    /**
     * サービスID取得
     * @return サービスID. もし、サービスIDが無いか取得できない場合は、null
     */
    public String getServiceID() {
        // Returns the constant whatever the region, so every token body carries service_id 001.
        return SERVICEID_001;
    }

    /**
     * MACアドレス取得
     * @return MACアドレス. もし、MACアドレスが無いか取得できない場合は、null
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * リクエストkey取得
     * @return キー. もし、キーが無いか取得できない場合は、null
     */
    public String getRequestKey() {
        return requestKey;
    }

    /**
     * リクエストURL取得
     * @return URL. もし、URLが無いか取得できない場合は、null
     */
    public String getRequestUrl() {
        return requestUrl;
    }
}
