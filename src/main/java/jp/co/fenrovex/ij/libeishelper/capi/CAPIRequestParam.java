/*
 * Immutable input for the registration request and URL. It holds device and printer details and,
 * at construction, derives two status strings from a printer-ID result code and a connectivity
 * error. getUserAgent builds the agent string from the library version and the Android release.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import jp.co.fenrovex.ij.libeishelper.printer.PrinterConsts;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;

/**
 * CAPIRequestの初期化引数
 */
public class CAPIRequestParam {

    /**
     * A result code meaning no printer-ID result exists; it blanks both serverStatus and sts.
     */
    public static final int PRINTERID_RESULTCODE_NA = -99;

    public final String modelId;
    public final String serialNo;
    public final String deviceRegion;
    public final String serverStatus;
    public final String tmpPrinterId;
    public final String printerId;
    public final String libVersion;
    public final String sts;
    public final String cpisRedirectParam;


    public CAPIRequestParam(String modelId, String serialNo, String deviceRegion
                            , int printerIDResultCode, String tmpPrinterId, String printerId
                            , String libVersion, PrinterConsts.ConnectivityError conError, String cpisRedirectParam) {

        this.modelId = modelId;
        this.serialNo = serialNo;
        this.deviceRegion = deviceRegion;
        this.serverStatus = createServerStatus(printerIDResultCode);
        this.tmpPrinterId = tmpPrinterId;
        this.printerId = printerId;
        this.libVersion = libVersion;
        // Must run after serverStatus is assigned, because createSTS reads this.serverStatus; with
        // the order swapped it would see null.
        this.sts = createSTS(conError, printerIDResultCode);
        this.cpisRedirectParam = cpisRedirectParam;
    }

    /**
     * Maps 0 to OK, 9 to NO_INTERNET, the N/A marker to an empty string, and every other code,
     * negative ones included, to ERROR.
     */
    public static String createServerStatus(int printerIDResultCode) {
        String serverStatus;
        switch (printerIDResultCode) {
            case 0:
                serverStatus = "OK";
                break;
            case 9:
                serverStatus = "NO_INTERNET";
                break;
            case PRINTERID_RESULTCODE_NA:
                serverStatus = "";
                break;
            default:
                serverStatus = "ERROR";
                break;
        }
        return serverStatus;
    }

    /**
     * Returns an empty string for the N/A marker. On CF_SUCCESS it returns "_" plus serverStatus,
     * so code 9 gives "_NO_INTERNET". Otherwise it returns "_" plus the error's suffix, or an
     * empty string when that suffix is empty.
     */
    public String createSTS(final PrinterConsts.ConnectivityError conError, final int resultCode) {
        String sts;
        if (resultCode == PRINTERID_RESULTCODE_NA) {
            sts = "";
        } else {
            if (conError == PrinterConsts.ConnectivityError.CF_SUCCESS) {
                if (CommonUtil.isNullOrEmpty(this.serverStatus)) {
                    sts = "";
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append("_");
                    builder.append(this.serverStatus);
                    sts = builder.toString();
                }
            } else {
                String stsStr = conError.getSTSSuffix();
                if (CommonUtil.isNullOrEmpty(stsStr)) {
                    sts = "";
                } else {
                    sts = "_" + stsStr;
                }
            }
        }
        return sts;
    }

    public String getCPISRedirectParam() {
        return this.cpisRedirectParam;
    }

    public String getDeviceRegion() {
        return this.deviceRegion;
    }

    public String getLibVersion() {
        return this.libVersion;
    }

    public String getModelId() {
        return this.modelId;
    }

    public String getPrinterId() {
        return this.printerId;
    }

    public String getSerialNo() {
        return this.serialNo;
    }

    public String getServerStatus() {
        return this.serverStatus;
    }

    public String getSts() {
        return this.sts;
    }

    public String getTmpPrinterId() {
        return this.tmpPrinterId;
    }

    /**
     * Gives EISRegistration/<libVersion>(A<release>); version 1.2 on release 14 gives
     * EISRegistration/1.2(A14). A null libVersion appears as the text null.
     */
    public String getUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append("EISRegistration/");
        builder.append(this.libVersion);
        builder.append("(A");
        builder.append(android.os.Build.VERSION.RELEASE);
        builder.append(")");
        return builder.toString();
    }
}
