/*
 * Holds the printer's model name, serial number, region and MAC address for a printer-ID request.
 * It also holds the server URL and signing key, read from FxStrUtil at construction.
 * PrinterIDRequest builds the body from the four device values and signs the header with the key,
 * and PrinterIDSequence posts to the URL.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

public class PrinterIDRequestParam {
    public final String requestKey;
    public final String requestUrl;
    public final String modelName;
    public final String serialNo;
    public final String macAddress;
    public final String deviceRegion;

   /**
     * コンストラクタ
     */
    public PrinterIDRequestParam(final String pModelName, final String pSerialNo, final String pDeviceRegion,
                                 final String pMacAddress) {

        modelName = pModelName;
        serialNo = pSerialNo;
        deviceRegion = pDeviceRegion;
        macAddress = pMacAddress;

        // The URL and key are final and fixed for this object's life. The key is shared with
        // ConnectIDRequestParam, which reads the same FxStrUtil entry.
        requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDServerURL);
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
     * 機種名取得
     * @return 機種名. もし、機種名が無いか取得できない場合は、null
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * シリアル番号取得
     * @return シリアル番号. もし、シリアル番号が無いか取得できない場合は、null
     */
    public String getSerialNo() {
        return serialNo;
    }

    /**
     * デバイスリージョン取得
     * @return デバイスリージョン. もし、デバイスリージョン番号が無いか取得できない場合は、null
     */
    public String getDeviceRegion() {
        return deviceRegion;
    }

    /**
     * MACアドレス取得
     * @return MACアドレス. もし、MACアドレスが無いか取得できない場合は、null
     */
    public String getMacAddress() {
        return macAddress;
    }
}
