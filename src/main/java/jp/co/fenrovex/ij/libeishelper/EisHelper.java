/*
 * Registers a printer with a server and returns a registration URL. requestRegistrationUrl reads
 * printer info from the printer, and decideRegType picks a registration type from the printer's
 * region and capability flags. The chosen branch then gathers printer IDs from the printer, from
 * the server, or after a connectivity poll, and hands them with a status code to the CAPI
 * registration call. The reply to that call decides the returned code pair. requestConnectID is a
 * separate connect-ID lookup. Failures come back as result codes rather than exceptions.
 */
package jp.co.fenrovex.ij.libeishelper;

import jp.co.fenrovex.ij.libeishelper.capi.CAPIRequestParam;
import jp.co.fenrovex.ij.libeishelper.capi.CAPIResponse;
import jp.co.fenrovex.ij.libeishelper.capi.CAPISequence;
import jp.co.fenrovex.ij.libeishelper.printer.PrinterConsts;
import jp.co.fenrovex.ij.libeishelper.printer.PrinterSequence;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISConnectionErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.EISException;
import jp.co.fenrovex.ij.libeishelper.tools.EISPrinterErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.EISServerErrorException;
import jp.co.fenrovex.ij.libeishelper.wapi.ConnectIDRequestParam;
import jp.co.fenrovex.ij.libeishelper.wapi.ConnectIDSequence;
import jp.co.fenrovex.ij.libeishelper.wapi.PrinterIDRequestParam;
import jp.co.fenrovex.ij.libeishelper.wapi.PrinterIDResponse;
import jp.co.fenrovex.ij.libeishelper.wapi.PrinterIDSequence;
import jp.co.fenrovex.ij.libeishelper.wapi.TokenRequestParam;
import jp.co.fenrovex.ij.libeishelper.wapi.TokenResponse;
import jp.co.fenrovex.ij.libeishelper.wapi.TokenSequence;

public class EisHelper {
    /**
     * Sent to the server as part of every CAPI registration request built in
     * requestRegistrationUrl.
     */
    public static final String EISHELPER_VERSION = "1.3.1";

    /**
     * 成功
     */
    public final static int OK = 10;

    /**
     * メンテナンス中
     */
    public final static int SERVER_MAINTENANCE = 20;

    /**
     * プリンタエラー
     */
    public final static int PRINTER_ERROR = 90;

    /**
     * サーバーエラー
     */
    public final static int SERVER_ERROR = 91;

    /**
     * サーバー切断
     */
    public final static int SERVER_DISCONNECT = 92;

    /**
     * エラー
     */
    public final static int ERROR = 100;

    /**
     * 間違ったパラメータが渡されたときの値
     */
    public final static int PARAMETER_ERROR = 101;

    // registration type
    public enum RegType {
        /**
         * Fallback type: requestRegistrationUrl fetches no IDs for it, and sends empty IDs with
         * status code -99.
         */
        RegTypeAuto,
        /**
         * Gets a token from the server, then gets the IDs from the printer.
         */
        RegTypeIkkyu,
        /**
         * Gets the IDs from the server only, and sends status code 0.
         */
        RegTypeSky2,
        /**
         * Sets the service agreement on the printer and polls connectivity; on success it then
         * gets the IDs from the server.
         */
        RegTypeSkyIkkyu
    };

    /**
     * Finer reason paired with the int result code. DC_OK goes with plain success, but a
     * PRINTER_INTERNET_ERROR connectivity result can leave a DC_CONNECTIVITY_RESULT_* code on an
     * OK result.
     */
    public enum DetailedCode {
        DC_PARAMETER_ERROR,
        DC_GET_PRINTER_INFO_COMMUNICATION_ERROR,
        DC_GET_PRINTER_INFO_OFF_POWER_ERROR,
        DC_GET_PRINTER_INFO_BUSY_ERROR,
        DC_GET_PRINTER_INFO_INTERNAL_ERROR,
        DC_GET_PRINTER_INFO_OTHER_ERROR,
        DC_GET_TOKEN_CONNECTION_ERROR,
        DC_GET_TOKEN_4XX5XX_ERROR,
        DC_GET_TOKEN_OTHER_ERROR,
        DC_GET_PRINTER_ID_FROM_PRINTER_COMMUNICATION_ERROR,
        DC_GET_PRINTER_ID_FROM_PRINTER_OFF_POWER_ERROR,
        DC_GET_PRINTER_ID_FROM_PRINTER_BUSY_ERROR,
        DC_GET_PRINTER_ID_FROM_PRINTER_BACKEND_TIMEOUT_ERROR,
        DC_SET_WEB_SERVICE_AGREEMENT_COMMUNICATION_ERROR,
        DC_SET_WEB_SERVICE_AGREEMENT_OFF_POWER_ERROR,
        DC_SET_WEB_SERVICE_AGREEMENT_BUSY_ERROR,
        DC_SET_WEB_SERVICE_AGREEMENT_INTERNAL_ERROR,
        DC_SET_WEB_SERVICE_AGREEMENT_OTHER_ERROR,
        DC_CONNECTIVITY_RESULT_NONE_ERROR,
        DC_CONNECTIVITY_RESULT_CONFIRMING_ERROR,
        DC_CONNECTIVITY_RESULT_SERVER_ERROR,
        DC_CONNECTIVITY_RESULT_CONNECT_TIMEOUT_ERROR,
        DC_CONNECTIVITY_RESULT_NOT_CONNECT_INTERNET_ERROR,
        DC_CONNECTIVITY_RESULT_OTHER_CONNECT_ERROR,
        DC_CONNECTIVITY_RESULT_COMMUNICATION_ERROR,
        DC_CONNECTIVITY_RESULT_OFF_POWER_ERROR,
        DC_CONNECTIVITY_RESULT_BUSY_ERROR,
        DC_CONNECTIVITY_RESULT_INTERNAL_ERROR,
        DC_CONNECTIVITY_RESULT_OTHER_ERROR,
        DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR,
        DC_GET_PRINTER_ID_FROM_SERVER_4XX5XX_ERROR,
        DC_GET_PRINTER_ID_FROM_SERVER_OTHER_ERROR,
        DC_OK,
        DC_SERVER_MAINTENANCE,
        DC_CAPI_CONNECTION_ERROR,         // CAPI通信異常
        DC_CAPI_4XX5XX_ERROR,       // CAPI 4xx/5xx エラー
        DC_CAPI_OTHER_ERROR,              // CAPI その他エラー
        DC_OTHER_ERROR
    };

    /**
     * Mutable pair of result code and detailed code returned by requestRegistrationUrl; the fields
     * are public and also reachable through the getters and setters.
     */
    public static class EisResult {
        public int resultCode;
        public DetailedCode detailedCode;

        public EisResult(int resultCode, DetailedCode detailedCode) {
            this.resultCode = resultCode;
            this.detailedCode = detailedCode;
        }

        public int getResultCode() {
            return this.resultCode;
        }

        public DetailedCode getDetailedCode() {
            return this.detailedCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setDetailedCode(DetailedCode detailedCode) {
            this.detailedCode = detailedCode;
        }
    };

    static {
        // Runs once when the class is first used; if the native library cannot be found, class
        // initialisation fails with an UnsatisfiedLinkError.
        System.loadLibrary("eis-helper");
    }

    /**
     * Maps region and capability flags to a type. Region "1" with Ikkyu support gives SkyIkkyu
     * when ikkyuType is 2 and Ikkyu otherwise, and without that support it stays Auto. Region "3"
     * with Ikkyu support, ikkyuType 1 and agreement support gives Sky2, because plain Ikkyu is
     * never chosen there. Any region other than "1", "3", "4" or "C" gives Auto.
     */
    public static RegType decideRegType(String region,
                                        boolean isSupportIkkyu,
                                        boolean isSupportWebServiceAgreement,
                                        int ikkyuType) {
        RegType regType = RegType.RegTypeAuto;

        if(region.equals("")) {
            return regType;
        }
        switch(region) {
            case "1":
                if (isSupportIkkyu) {
                    if (ikkyuType == 2) {
                        regType = RegType.RegTypeSkyIkkyu;
                    } else {
                        regType = RegType.RegTypeIkkyu;
                    }
                }
                break;
            // Regions "4" and "C" share one rule: Ikkyu support wins, and only without it does
            // agreement support lead to Sky2.
            case "4":
            case "C":
                if(isSupportIkkyu) {
                    if (ikkyuType == 2) {
                        regType = RegType.RegTypeSkyIkkyu;
                    } else {
                        regType = RegType.RegTypeIkkyu;
                    }
                } else if(isSupportWebServiceAgreement) {
                    regType = RegType.RegTypeSky2;
                }
                break;
            case "3":
                // Region "3" accepts only the ikkyuType 2 form of Ikkyu; any other case falls
                // through to the agreement check.
                if(isSupportIkkyu && ikkyuType == 2) {
                    regType = RegType.RegTypeSkyIkkyu;
                } else {
                    if(isSupportWebServiceAgreement) {
                        regType = RegType.RegTypeSky2;
                    }
                }
                break;
        }
        return regType;
    }

    /**
     * Builds the lookup from model name, serial number, region and MAC address; an
     * EISServerErrorException from the sequence reaches the caller unchanged.
     */
    public static PrinterIDResponse getPrinterIDFromServer(PrinterSequence.PrinterInfoObject printerInfoObject)
                                throws EISServerErrorException
    {
        // get printer ID from server.
        PrinterIDRequestParam printerIDRequestParam = new PrinterIDRequestParam(
                                                    printerInfoObject.modelName,
                                                    printerInfoObject.serialNumber,
                                                    printerInfoObject.prnregion,
                                                    printerInfoObject.macAddress);
        PrinterIDSequence printerIDSequence = new PrinterIDSequence();

        return printerIDSequence.getPrinterIDFromServer(printerIDRequestParam);
    }

    /**
     * Looks up a connect ID for deviceUUID in prnregion and writes it to returnValue, which is
     * cleared first so it holds either the ID or nothing. Returns OK with the ID. Returns
     * SERVER_ERROR for an empty ID or for a server or unexpected failure, and SERVER_DISCONNECT
     * for a connection failure. Returns ERROR without any request when usedPortType is null, empty
     * or "7".
     */
    public static int requestConnectID(final String prnregion, final String deviceUUID, final String  usedPortType, final StringBuffer returnValue){
        int result = ERROR;
        String connectID;
        if(returnValue != null){
            returnValue.setLength(0);
        }
        if(CommonUtil.isNullOrEmpty(usedPortType) || usedPortType.equals("7")){
            return result;
        }
        try {
            ConnectIDRequestParam connectIDRequestParam = new ConnectIDRequestParam(deviceUUID, prnregion);
            ConnectIDSequence connectIDSequence = new ConnectIDSequence();
            connectID = connectIDSequence.getConnectIDFromServer(connectIDRequestParam).getConnectId();
            if (CommonUtil.isNullOrEmpty(connectID)){
                result = SERVER_ERROR;
            }else{
                if(returnValue != null) {
                    returnValue.append(connectID);
                }
                result = OK;
            }
        } catch (EISServerErrorException serverErrorException) {
            result = SERVER_ERROR;
        } catch (EISConnectionErrorException conException) {
            result = SERVER_DISCONNECT;
        } catch (final Exception e) {
            result = SERVER_ERROR;
        }
        return result;
    }

    /**
     * Runs the whole registration against the printer at dmcdIpAddress and returns the URL through
     * buffer, which is cleared first. With a null buffer the call still runs, but the URL is
     * dropped. sessionParam is passed unchanged into the CAPI request.
     */
    public static EisResult requestRegistrationUrl(final String dmcdIpAddress, final String sessionParam, final StringBuffer buffer){
        // initialize
        String tmpPrinterId = "";
        String printerId = "";

        // Stays -99 when regType is Auto, because no branch sets it. The Ikkyu branch uses the
        // printer's error code, SkyIkkyu uses the server status from the connectivity result, and
        // Sky2 uses 0.
        int statusCode = -99;

        // initialize return value
        if(buffer != null) {
            buffer.setLength(0);
        }
        // check input parameter
        if(dmcdIpAddress == null) {
            // Checked before any network call; the buffer has already been emptied.
            return new EisResult(PARAMETER_ERROR, DetailedCode.DC_PARAMETER_ERROR);
        }
        RegType regType = RegType.RegTypeAuto;

        try {
            DetailedCode detailedCode = DetailedCode.DC_OK;
            PrinterSequence printerSequence = new PrinterSequence();

            // get printer information from printer.
            PrinterSequence.PrinterInfoObject printerInfo = printerSequence.requestGetPrinterInfo(dmcdIpAddress);

            // check registration type..
            regType = EisHelper.decideRegType(printerInfo.prnregion,
                                                    printerInfo.isSupportIkkyu,
                                                    printerInfo.isSupportWebServiceAgreement,
                                                    printerInfo.ikkyuType);
            // Stays CF_SUCCESS for every type except SkyIkkyu, and is still sent in the CAPI
            // request.
            PrinterConsts.ConnectivityError connectivityError = PrinterConsts.ConnectivityError.CF_SUCCESS;

            if (regType.equals(RegType.RegTypeIkkyu)) {
                // get token from server.
                TokenRequestParam tokenRequestParam = new TokenRequestParam(
                        printerInfo.macAddress,
                        printerInfo.prnregion);
                TokenSequence tokenSequence = new TokenSequence();
                TokenResponse tokenResponse = tokenSequence.getTokenFromServer(tokenRequestParam);

                // get printer ID from printer
                PrinterSequence.PrinterIdObject printerIdObject = printerSequence.requestGetPrinterId(tokenResponse.getUrl(),
                        tokenResponse.getAccessToken(),
                        tokenResponse.getRefreshToken(), dmcdIpAddress);
                printerId = printerIdObject.printerId;
                tmpPrinterId = printerIdObject.tempPrinterId;
                statusCode = printerIdObject.errorCode;
            } else if (regType.equals(RegType.RegTypeSkyIkkyu)) {
                // execute service agreement.
                printerSequence.setServiceAgreementConnect(dmcdIpAddress);
                // Each RETRY answer is followed by a one-second sleep. Once more than 30000 ms
                // have passed, the loop breaks with RETRY still set, so if every poll says RETRY
                // about 31 polls happen first. A non-RETRY answer also sleeps one second before
                // the loop exits.
                long startTime = System.currentTimeMillis();
                connectivityError = PrinterConsts.ConnectivityError.RETRY;
                // while will be finished in following case
                // 1. succes.
                // 2. failure.
                // 3. time out (retry for up to 30 seconds)
                while (connectivityError == PrinterConsts.ConnectivityError.RETRY) {
                    connectivityError = printerSequence.getConnectivityRes(dmcdIpAddress);
                    if (connectivityError == PrinterConsts.ConnectivityError.RETRY) {
                        if ((System.currentTimeMillis() - startTime) > 30000L) {
                            break;
                        }
                    }
                    Thread.sleep(1000L);
                }
                // Only CF_SUCCESS and PRINTER_INTERNET_ERROR go on to the CAPI call. A timed-out
                // RETRY and PRINTER_ERROR throw, and the catch blocks below turn that into an
                // EisResult.
                switch (connectivityError) {
                    case CF_SUCCESS:
                        // IDs are fetched from the server only after the printer has confirmed
                        // connectivity.
                        PrinterIDResponse printerIDResponse;
                        // get printer ID
                        printerIDResponse = EisHelper.getPrinterIDFromServer(printerInfo);
                        printerId = printerIDResponse.getPrinterId();
                        tmpPrinterId = printerIDResponse.getTempPrinterId();
                        break;
                    case RETRY:
                        switch (connectivityError.getConnectivityError()) {
                            case NONE:
                                throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_NONE_ERROR);
                            case CONFIRMING:
                                throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_CONFIRMING_ERROR);
                            default:
                                throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_OTHER_ERROR);
                        }
                    case PRINTER_ERROR:
                        // Printer error codes 2, 5, 8 and 11 each map to their own detailed code;
                        // any other value gives the OTHER code.
                        switch (connectivityError.getErrorCode()) {
                            case 2:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_INTERNAL_ERROR;
                                break;
                            case 5:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_COMMUNICATION_ERROR;
                                break;
                            case 8:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_BUSY_ERROR;
                                break;
                            case 11:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_OFF_POWER_ERROR;
                                break;
                            default:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_OTHER_ERROR;
                        }
                        throw new EISPrinterErrorException(detailedCode);
                    case PRINTER_INTERNET_ERROR:
                        // the printer could not reach the server; registration goes on with the reason
                        switch (connectivityError.getConnectivityError()) {
                            case SERVER_ERR:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_SERVER_ERROR;
                                break;
                            case NOT_CONNECT_INTERNET:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_NOT_CONNECT_INTERNET_ERROR;
                                break;
                            case CONNECT_TIMEOUT:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_CONNECT_TIMEOUT_ERROR;
                                break;
                            case OTHER_CONNECT_ERR:
                                detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_OTHER_CONNECT_ERROR;
                                break;
                            // An unlisted reason leaves detailedCode at DC_OK, so the final result
                            // looks like plain success.
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Read for every SkyIkkyu outcome that did not throw, including the internet-error
                // case.
                statusCode = connectivityError.getServerStatus();
            } else if (regType.equals(RegType.RegTypeSky2)) {
                // get printer ID from server.
                PrinterIDResponse printerIDResponse = EisHelper.getPrinterIDFromServer(printerInfo);
                printerId = printerIDResponse.getPrinterId();
                tmpPrinterId = printerIDResponse.getTempPrinterId();
                statusCode = 0;
            }

            // register printer to server and get registration url.
            CAPIRequestParam param = new CAPIRequestParam(
                                                    printerInfo.modelName,
                                                    printerInfo.serialNumber,
                                                    printerInfo.prnregion,
                                                    statusCode,
                                                    tmpPrinterId,
                                                    printerId,
                                                    EISHELPER_VERSION,
                                                    connectivityError,
                                                    sessionParam);
            CAPISequence service = new CAPISequence();
            CAPIResponse response = service.registerPrinterToServer(param);

            String url = response.getRedirectURL();
            String connectId = response.getResultCode();

            // Both values empty counts as a failed registration. If either getter returned null,
            // the call on it would throw, and the general catch gives the same SERVER_ERROR and
            // DC_CAPI_OTHER_ERROR.
            if(connectId.isEmpty() && url.isEmpty()){
                // コード存在しない場合
                return new EisResult(SERVER_ERROR, DetailedCode.DC_CAPI_OTHER_ERROR);
            } else {
                // The maintenance marker still puts the URL in the buffer, with SERVER_MAINTENANCE
                // as the code.
                if(connectId.equals("CAPI_OUT_SERVICE")){
                    // メンテナンス中
                    if(buffer != null) {
                        buffer.append(url);
                    }
                    return new EisResult(SERVER_MAINTENANCE, DetailedCode.DC_SERVER_MAINTENANCE);
                } else {
                    if(buffer != null) {
                        buffer.append(url);
                    }
                    // Carries detailedCode, which is DC_OK unless a connectivity reason was set;
                    // the URL may be empty when only the result code was present.
                    return new EisResult(OK, detailedCode);
                }

            }
        } catch (EISException eisexception) {
            // EISException types supply their own result and detailed codes. Anything else,
            // including an interrupted sleep in the polling loop, becomes SERVER_ERROR with
            // DC_CAPI_OTHER_ERROR.
            return new EisResult(eisexception.getCode(), eisexception.getDetailedCode());
        } catch (final Exception e) {
            return new EisResult(SERVER_ERROR, DetailedCode.DC_CAPI_OTHER_ERROR);
        }
    }
}
/* vim:set expandtab shiftwidth=4: */
