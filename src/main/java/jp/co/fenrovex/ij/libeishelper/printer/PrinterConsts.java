/*
 * Holds the codes shared by the printer calls: region strings, linkage types, agreement states,
 * the CED_ result codes, and two enums that turn a raw connectivity test into an outcome.
 * PrinterConncectivityErrorCode.getCode maps the raw status number first.
 * ConnectivityError.getCode then combines that status with a CED_ code to choose retry, success or
 * an error class. Each ConnectivityError constant is one shared instance, so its fields hold
 * whatever the latest getCode call that chose it wrote.
 */
package jp.co.fenrovex.ij.libeishelper.printer;

/**
 * プリンタ関連の定数・enumなどをまとめたclass
 */
public class PrinterConsts {
    public static final String DEVICE_REGION_JPN = "1";
    public static final String DEVICE_REGION_USA = "3";
    public static final String DEVICE_REGION_EUR = "4";
    public static final String DEVICE_REGION_CHN = "7";
    public static final String DEVICE_REGION_EMB = "C";

    /**
     * IKKYU_TYPE_17A and IKKYU_TYPE_19A match the 1 and 2 noted on PrinterInfoObject.ikkyuType.
     */
    public static final int IKKYU_TYPE_17A = 1;
    public static final int IKKYU_TYPE_19A = 2;
    public static final int IKKYU_TYPE_UNKNOWN = 0;

    public static final int WEBSERVICEAGREEMENT_NOT_SUPPORT = 0;
    public static final int WEBSERVICEAGREEMENT_SUPPORT_UNKNOWN = 1;
    public static final int WEBSERVICEAGREEMENT_SUPPORT_AGREE = 2;
    public static final int WEBSERVICEAGREEMENT_SUPPORT_DISAGREE = 3;

    // 接続処理の結果を格納するenum
    public enum ConnectivityError {
        CF_SUCCESS,              // 0:接続エラー無し
        RETRY,                   // 1:リトライが必要
        PRINTER_ERROR,           // 2:プリンタエラー
        PRINTER_INTERNET_ERROR;  // 3:プリンタのインターネット接続エラー

        /**
         * These start at -1 and UNKNOWN and are overwritten by every getCode call that returns
         * this constant, so a later call replaces values a caller read earlier.
         */
        public int errorCode = -1;
        public PrinterConncectivityErrorCode connectivityError = PrinterConncectivityErrorCode.UNKNOWN;
        ConnectivityError() {
        }

        /**
         * Any non-zero errorCode gives PRINTER_ERROR whatever the status. With errorCode 0, NONE
         * and CONFIRMING give RETRY, PC_SUCCESS gives CF_SUCCESS, and every other status keeps the
         * PRINTER_INTERNET_ERROR default. For example, (CONNECT_TIMEOUT, 0) gives
         * PRINTER_INTERNET_ERROR, while (PC_SUCCESS, 5) gives PRINTER_ERROR.
         */
        public static ConnectivityError getCode(PrinterConncectivityErrorCode connectivityError, int errorCode) {
            ConnectivityError err = ConnectivityError.PRINTER_INTERNET_ERROR;

            if ( errorCode  == CED_NO_ERROR ) {
                switch (connectivityError) {
                    case NONE:
                        err = ConnectivityError.RETRY;
                        break;
                    case CONFIRMING:
                        err = ConnectivityError.RETRY;
                        break;
                    case PC_SUCCESS:
                        err = ConnectivityError.CF_SUCCESS;
                        break;
                    default:
                        break;
                }
            } else {
                err = ConnectivityError.PRINTER_ERROR;
            }

            // Storing both inputs is what getSTSSuffix and getServerStatus read later.
            err.connectivityError = connectivityError;
            err.errorCode = errorCode;
            return err;
        }

        /**
         * Only the four network-failure statuses produce text; every other status, success
         * included, returns the empty string.
         */
        public String getSTSSuffix() {
            String suffix = "";
            switch (this.connectivityError) {
                case NOT_CONNECT_INTERNET:
                    suffix = "CT_NOT_INTERNET";
                    break;
                case CONNECT_TIMEOUT:
                    suffix = "CT_TIMEOUT";
                    break;
                case SERVER_ERR:
                    suffix = "CT_SERVER_ERR";
                    break;
                case OTHER_CONNECT_ERR:
                    suffix = "CT_OTHER_ERR";
                    break;
                default:
                    break;
            }
            return suffix;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public PrinterConncectivityErrorCode getConnectivityError() {
            return this.connectivityError;
        }

        /**
         * Gives 9 for OTHER_CONNECT_ERR or NOT_CONNECT_INTERNET, 0 for PC_SUCCESS, and -1 for the
         * rest, including SERVER_ERR and CONNECT_TIMEOUT.
         */
        public int getServerStatus() {
            int result = -1;

            switch (this.connectivityError) {
                case OTHER_CONNECT_ERR:
                case NOT_CONNECT_INTERNET:
                    result = 9;
                    break;
                case PC_SUCCESS:
                    result = 0;

                    break;
                default:
                    break;
            }

            return result;
        }

    }
    // 接続確認結果のステータス
    public enum PrinterConncectivityErrorCode {
        NONE,                   // 0:接続エラー無し
        CONFIRMING,             // 1:処理中
        PC_SUCCESS,             // 2:接続成功
        SERVER_ERR,             // 3:サーバエラー
        NOT_CONNECT_INTERNET,   // 4:インターネットに接続されていない
        CONNECT_TIMEOUT,        // 5:サーバへの接続タイムアウト
        OTHER_CONNECT_ERR,      // 6:その他予期しないエラー
        UNKNOWN;                // 7:上記以外

        PrinterConncectivityErrorCode() {
        }

        /**
         * Maps 200 through 206 onto the first seven constants in order. Any other number, such as
         * 0 or 207, falls to NONE rather than UNKNOWN, so with a zero error code it ends as RETRY;
         * this method never returns UNKNOWN.
         */
        public static PrinterConncectivityErrorCode getCode(int code) {
            PrinterConncectivityErrorCode errCode;

            switch (code) {
                case 200:
                    errCode = NONE;
                    break;
                case 201:
                    errCode = CONFIRMING;
                    break;
                case 202:
                    errCode = PC_SUCCESS;
                    break;
                case 203:
                    errCode = SERVER_ERR;
                    break;
                case 204:
                    errCode = NOT_CONNECT_INTERNET;
                    break;
                case 205:
                    errCode = CONNECT_TIMEOUT;
                    break;
                case 206:
                    errCode = OTHER_CONNECT_ERR;
                    break;
                default:
                    errCode = NONE;
                    break;
            }

            return errCode;
        }
    }

    /**
     * PrinterSequence compares native results against these codes, and only CED_NO_ERROR counts as
     * success there.
     */
    public static final int CED_NO_ERROR = 0;
    public static final int CED_DEVICE_NOT_FOUND_ERROR = 1;
    public static final int CED_INTERNAL_ERROR = 2;
    public static final int CED_INVALID_PARAMETER_ERROR = 3;
    public static final int CED_TOO_MATCH_SESSIONS_ERROR = 4;
    public static final int CED_COMMUNICATION_ERROR = 5;
    public static final int CED_NOT_SUPPORT_IKKYU_ERROR = 6;
    public static final int CED_OTHER_ERROR = 7;
    public static final int CED_PRINTER_BUSY_ERROR = 8;
    public static final int CED_NOT_CONNECT_INTERNET_ERROR = 9;
    public static final int CED_BACKEND_TIMEOUT_ERROR = 10;
    public static final int CED_OFF_POWER_ERROR = 11;
}
