/*
 * Parses the JSON body from the printer-ID server into a temporary printer ID and a printer ID.
 * PrinterIDSequence fills this object through putResponseRawData and then requires only
 * tempPrinterId to be non-empty. As a result, printerId may still be null in a successful result.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterIDResponse {
    /** 「tempPrinterId」レスポンス項目名 */
    public static final String JSON_KEY_TEMPPRINTERID = "tempPrinterId";
    /** 「printerId」レスポンス項目名 */
    public static final String JSON_KEY_PRINTERID = "printerId";

    /**
     * 仮プリンタID
     */
    public String tempPrinterId;
    /**
     * プリンタID
     */
    public String printerId;

    /**
     * 仮プリンタIDを取得.
     * @return 仮プリンタID
     */
    public String getTempPrinterId() {
        return tempPrinterId;
    }

    /**
     * プリンタIDを取得.
     * @return プリンタID
     */
    public String getPrinterId() {
        return printerId;
    }

    /**
     * レスポンスの文字列データを設定.
     * @param apiResponseStr レスポンスの文字列データ
     */
    public void putResponseRawData(final String apiResponseStr) {
        try {
            // Both fields are cleared first, so a reused object cannot keep values from an earlier
            // response when the new body lacks them or fails to parse.
            tempPrinterId = null;
            printerId = null;
            JSONObject respJsonObj = new JSONObject(apiResponseStr);
            // 仮プリンタID取得
            if (respJsonObj.isNull(JSON_KEY_TEMPPRINTERID) == false) {
                tempPrinterId = respJsonObj.getString(JSON_KEY_TEMPPRINTERID);
            }
            // プリンタID取得
            if (respJsonObj.isNull(JSON_KEY_PRINTERID) == false) {
                printerId = respJsonObj.getString(JSON_KEY_PRINTERID);
            }

            EISLog.d("tempPrinterId: " + tempPrinterId);
            EISLog.d("printerId: " + printerId);
        } catch (JSONException e) {
            // A malformed body becomes an unchecked IllegalArgumentException, and both fields stay
            // null.
            throw new IllegalArgumentException(e);
        }
    }
}
