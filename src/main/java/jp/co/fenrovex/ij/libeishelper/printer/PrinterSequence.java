/*
 * Wraps the native printer calls and turns their integer result codes into either a returned value
 * or an EISPrinterErrorException carrying a detailed code specific to the operation. Each request
 * method calls its native counterpart once and switches on the CED_ code it reports. The
 * connectivity check instead passes an array for the native side to fill and hands the two numbers
 * to the PrinterConsts enums.
 */
package jp.co.fenrovex.ij.libeishelper.printer;

import jp.co.fenrovex.ij.libeishelper.EisHelper;
import jp.co.fenrovex.ij.libeishelper.tools.EISPrinterErrorException;

public class PrinterSequence {

    /**
     * Returns true only for busy, backend-timeout, power-off and communication errors; every other
     * code, CED_NO_ERROR included, gives false. For example, 8 gives true and 2 gives false.
     */
    public static boolean isPrinterError(int errorCode) {
        final int[] notPrinterError = { PrinterConsts.CED_PRINTER_BUSY_ERROR
                                            , PrinterConsts.CED_BACKEND_TIMEOUT_ERROR
                                            , PrinterConsts.CED_OFF_POWER_ERROR
                                            , PrinterConsts.CED_COMMUNICATION_ERROR
        };

        boolean isError = false;
        // 引数がプリンタ側のエラーコードかどうかを判定する
        for (int error : notPrinterError) {
            if ( error == errorCode ) {
                isError = true;
                break;
            }
        }

        return isError;
    }


    // プリンタ情報の取得
    public native PrinterInfoObject getPrinterInfo(final String modelName);

    /**
     * Returns only when the native result carries CED_NO_ERROR, so a returned object always has
     * errorCode 0. Communication, internal, busy and power-off errors throw with their own
     * detailed codes, and every other code, such as device not found, shares the OTHER code.
     */
    public PrinterInfoObject requestGetPrinterInfo(final String modelName) throws EISPrinterErrorException {
        PrinterInfoObject result = getPrinterInfo(modelName);

        switch (result.errorCode) {
            case PrinterConsts.CED_NO_ERROR:
                // ここまで来れば成功（一応確認を入れておく）
                break;
            case PrinterConsts.CED_COMMUNICATION_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_COMMUNICATION_ERROR);
            case PrinterConsts.CED_INTERNAL_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_INTERNAL_ERROR);
            case PrinterConsts.CED_PRINTER_BUSY_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_BUSY_ERROR);
            case PrinterConsts.CED_OFF_POWER_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_OFF_POWER_ERROR);
            default :
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_OTHER_ERROR);
        }

        return result;
    }

    public static class PrinterInfoObject {
        public final String serialNumber;
        public final String macAddress;
        public final String modelName;

        public final String prnregion;
        /**
         * This is boxed, but the constructor fills it and isSupportWebServiceAgreement from
         * primitive booleans, so through the constructor neither is null.
         */
        public final Boolean isSupportIkkyu;             // 連携が対応しているか (false: 対応していない, true: 対応している)
        public final int ikkyuType;           // 連携対応しているモデルの種別(1:17A, 2:19A)
        public final int webServiceAgreement; // Web サービス利用同意の取得と同意状態の返却
        public final Boolean isSupportWebServiceAgreement;  // 取得対応しているか (false: 対応していない, true: 対応している)
        public final int errorCode;

        /**
         * The parameter order differs from the field order: webServiceAgreement and
         * isSupportWebServiceAgreement come before ikkyuType, so positional callers must follow
         * this list.
         */
        public PrinterInfoObject(final String serialNumber, final String macAddress, final String modelName
                , final String prnregion, final boolean isSupportIkkyu, final int webServiceAgreement
                , final boolean isSupportWebServiceAgreement, final int ikkyuType, final int errorCode) {
            this.serialNumber = serialNumber;
            this.macAddress = macAddress;
            this.modelName = modelName;
            this.prnregion = prnregion;
            this.isSupportIkkyu = isSupportIkkyu;
            this.webServiceAgreement = webServiceAgreement;
            this.isSupportWebServiceAgreement = isSupportWebServiceAgreement;
            this.ikkyuType = ikkyuType;
            this.errorCode = errorCode;
        }
    }

    // 接続確認
    public PrinterConsts.ConnectivityError getConnectivityRes(final String macAddress) {
        // Index 0 receives the CED_ error code and index 1 the raw status number; both reads below
        // depend on that layout.
        final int[] connectivityTestResult = new int[2];

        getConnectivityTestResult(macAddress, connectivityTestResult);

        PrinterConsts.PrinterConncectivityErrorCode errorCode
                = PrinterConsts.PrinterConncectivityErrorCode.getCode(connectivityTestResult[1]);
        // If the native side writes {0, 202}, the status maps to PC_SUCCESS and the result is
        // CF_SUCCESS; {5, 202} gives PRINTER_ERROR because a non-zero error code takes precedence.
        return PrinterConsts.ConnectivityError.getCode(errorCode, connectivityTestResult[0]);
    }

    public native void getConnectivityTestResult(final String macAddress, final int[] resultCode);

    // プリンタIDの取得
    public native PrinterIdObject getPrinterId(final String serialNumber, final String macAddress
            , final String modelName, final String prnRegion);

    /**
     * Unlike the other request methods, only communication, power-off, busy and backend-timeout
     * errors throw. Any other code, such as CED_INTERNAL_ERROR or CED_DEVICE_NOT_FOUND_ERROR,
     * returns the object unchanged, so callers must check result.errorCode themselves.
     */
    public PrinterIdObject requestGetPrinterId(final String serialNumber, final String macAddress
            , final String modelName, final String prnRegion) throws EISPrinterErrorException {
        PrinterIdObject result = getPrinterId(serialNumber, macAddress, modelName, prnRegion);

        switch (result.errorCode) {
            case PrinterConsts.CED_NO_ERROR:
                // ここまで来れば成功（一応確認を入れておく）
                break;
            case PrinterConsts.CED_COMMUNICATION_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_PRINTER_COMMUNICATION_ERROR);
            case PrinterConsts.CED_OFF_POWER_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_PRINTER_OFF_POWER_ERROR);
            case PrinterConsts.CED_PRINTER_BUSY_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_PRINTER_BUSY_ERROR);
            case PrinterConsts.CED_BACKEND_TIMEOUT_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_PRINTER_BACKEND_TIMEOUT_ERROR);
            // Unlisted codes reach the return with their errorCode left intact.
            default :
                break;
        }

        return result;
    }

    public static class PrinterIdObject {
        public final String printerId;
        public final String tempPrinterId;
        public final int errorCode;

        public PrinterIdObject(final String printerId, final String tempPrinterId, final int errorCode) {
            this.printerId = printerId;
            this.tempPrinterId = tempPrinterId;
            this.errorCode = errorCode;
        }
    }

    // Webサービス利用同意の設定
    public native int setServiceAgreement(final String macAddress);

    /**
     * Returns only when the native call reports CED_NO_ERROR, so the returned value is always 0.
     * Each failure throws with a detailed code specific to the agreement call, and unlisted codes
     * map to the OTHER one.
     */
    public int setServiceAgreementConnect(final String macAddress) throws EISPrinterErrorException {
        int result;

        result = setServiceAgreement(macAddress);

        switch (result) {
            case PrinterConsts.CED_NO_ERROR:
                // ここまで来れば成功（一応確認を入れておく）
                break;
            case PrinterConsts.CED_COMMUNICATION_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_COMMUNICATION_ERROR);
            case PrinterConsts.CED_INTERNAL_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_INTERNAL_ERROR);
            case PrinterConsts.CED_PRINTER_BUSY_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_BUSY_ERROR);
            case PrinterConsts.CED_OFF_POWER_ERROR:
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_OFF_POWER_ERROR);
            default :
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_OTHER_ERROR);
        }

        return result;
    }


}
