/*
 * Holds the serial number and MAC address for a connect-ID request, together with the endpoint URL
 * and signing key. The URL and key are read from FxStrUtil once, when the object is constructed.
 * ConnectIDRequest reads all four values through the getters to build the body and headers, and
 * ConnectIDSequence posts to the URL.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

public class ConnectIDRequestParam {
    public final String requestKey;
    public final String requestUrl;
    public final String serialNo;
    public final String macAddress;

    /**
     * コンストラクタ
     * @param pSerialNo シリアル番号
     * @param pMacAddress MACアドレス
     */
    public ConnectIDRequestParam(final String pSerialNo, final String pMacAddress) {

        serialNo = pSerialNo;
        macAddress = pMacAddress;

        // The URL and key are final, so they stay fixed for this object's life. A new instance is
        // needed to pick up different FxStrUtil values.
        requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeConnectIDURL);
        requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDKey);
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

    /**
     * シリアル番号取得
     * @return シリアル番号. もし、シリアル番号が無いか取得できない場合は、null
     */
    public String getSerialNo() {
        return serialNo;
    }

    /**
     * MACアドレス取得
     * @return MACアドレス. もし、MACアドレスが無いか取得できない場合は、null
     */
    public String getMacAddress() {
        return macAddress;
    }
}
