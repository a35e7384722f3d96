/*
 * Packs a result into one decimal int and unpacks it for logging. The int holds four fields by
 * decimal place: a two-digit class number, a two-digit method number, a two-digit comment number
 * and a four-digit result number. The method number only has meaning together with its class: 0 is
 * initialize under DocumentConvertService but writeTo under DocumentPostHttpEntity. getResultCode
 * builds such a value, getCbioResultCode trims its result field, and resultLog splits a value back
 * into names and texts. getHttpResultCommentCode turns an HTTP status into a comment number in the
 * 30 to 83 block, beside library states at 0 to 24 and exception values at 90 to 96.
 */
package jp.co.fenrovex.oip.android.cnps.dc;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

/**
 * The result type class for CBIO-Library
 */
public class CbioResultType {

    /* Location: Class */
    /** Location : DocumentConvertService class */
    public static final int CLASS_DOCUMENTCONVERTSERVICE = 0;

    /** Location : DocumentPostHttpEntity class */
    public static final int CLASS_DOCUMENTPOSTHTTPENTITY = 1;

    /** Location : PostThread class */
    public static final int CLASS_POSTTHREAD = 2;

    /** Location : GetThread class */
    public static final int CLASS_GETTHREAD = 3;

    /** Location : DeleteThread class */
    public static final int CLASS_DELETETHREAD = 4;

    /* Location: Method */
    /** location [DocumentConvertService]:initialize() */
    public static final int METHOD_INITIALIZE = 0;

    /** location [DocumentConvertService]:download() */
    public static final int METHOD_DOWNLOAD = 1;

    /** location [DocumentConvertService]:upload() */
    public static final int METHOD_UPLOAD = 2;

    /** location [PostThread]:postRequest(Upload) */
    public static final int METHOD_POSTREQUEST_UPLOAD = 0;

    /** location [PostThread]:postRequest(Convert) */
    public static final int METHOD_POSTREQUEST_CONVERT = 1;

    /** location [PostThread]:postRequest(Upload and Convert) */
    public static final int METHOD_POSTREQUEST_UPLOAD_AND_CONVERT = 2;

    /** location [DocumentConvertService]:startDownload() */
    public static final int METHOD_STARTDOWNLOAD = 3;

    /** location [PostThread]:setTargetId() */
    public static final int METHOD_SETTARGETID = 4;

    /** location [PostThread]:resultGet() */
    public static final int METHOD_RESULTGET = 3;

    /** location [DocumentPostHttpEntity]:writeTo() */
    public static final int METHOD_WRITETO = 0;

    /** location [GetThread]:getRequest() */
    public static final int METHOD_GETREQUEST = 0;

    /** location [GetThread]:getImage() */
    public static final int METHOD_GETIMAGE = 1;

    /** location [DeleteThread]:deleteRequest() */
    public static final int METHOD_DELETEREQUEST = 0;

    /** location [DeleteThread]:execute() */
    public static final int METHOD_EXECUTE = 1;

    /* Location: Comment */
    /** No error */
    public static final int NO_ERROR = 0;

    /** Stream error in general */
    public static final int STREAM_ERROR = 1;

    /** Different parameter type */
    public static final int PARAMETER_TYPE_ERROR = 2;

    /** Shortage of parameter */
    public static final int PARAMETER_UNDEFINED = 3;

    /** Library is not in a usable state */
    public static final int LIBRARY_ERROR = 4;

    /** Uninitialized state */
    public static final int UNINITIALIZED = 5;

    /** Token not set */
    public static final int NOT_SET_TOKEN = 6;

    /** Document not uploaded */
    public static final int NOT_UPLOADED = 7;

    /** During upload error */
    public static final int DURING_UPLOAD_ERROR_ERROR = 8;

    /** Uploaded document has no pages */
    public static final int PAGE_COUNT_ZERO = 9;

    /** Inappropriate page number */
    public static final int PAGE_NUMBER_ERROR = 10;

    /** Unspecified upload file path */
    public static final int UNSPECIFIED_UPLOAD_FILE_PATH = 11;

    /** Designated file not available */
    public static final int FILE_NOT_EXISTS = 12;

    /** Unsupported document format */
    public static final int UPLOAD_DOCUMENT_TYPE_ERROR = 13;

    /** Threading failed */
    public static final int POST_THREAD_NULL = 14;

    /** Already uploaded */
    public static final int POST_COUNT_OVER = 15;

    /** Storage capacity error */
    public static final int DISK_FULL = 16;

    /** Download file size could not be obtained */
    public static final int FILE_ERROR_SIZE = 17;

    /** Already downloaded once */
    public static final int ALREADY_DOWNLOADED = 18;

    /** Encrypted password not specified */
    public static final int ENCRYPTIONKEY_ERROR = 19;

    /** Incorrect number of digits of encrypted password */
    public static final int ENCRYPTIONKEY_SIZE_ERROR = 20;

    /** Acquisition of URI lists failed */
    public static final int GET_URL_LIST_ERROR = 21;

    /** Invalid tree URI format */
    public static final int INVALID_TREE_URI_FORMAT_ERROR = 22;

    /** Invalid document URI format */
    public static final int INVALID_DOCUMENT_URI_FORMAT_ERROR = 23;

    /** Failed to acquire authorization for URI */
    public static final int URI_PERMISSIONS_ERROR = 24;

    /** Abnormal processing in file upload */
    public static final int FILE_UPLOAD_ERROR = 300;

    /** During upload error */
    public static final int FILE_UPLOAD_DURING_ERROR = 301;

    /** Already uploaded */
    public static final int FILE_UPLOAD_ALREADY_ERROR = 302;

    /** Unsupport upload */
    public static final int FILE_UPLOAD_NON_SUPPORT_ERROR = 303;

    /** File upload interruption */
    public static final int FILE_UPLOAD_CANCELED = 350;

    /** Abnormal processing in file download */
    public static final int FILE_DOWNLOAD_ERROR = 400;

    /** File download interruption */
    public static final int FILE_DOWNLOAD_CANCELED = 450;

    /** File not uploaded */
    public static final int UNUPLOADED_FILE_ERROR = 903;

    /** Unspecified release target file */
    public static final int NO_TARGET_FILE_ERROR = 502;

    /** Released during operation */
    public static final int AFTER_TERMINATION_ERROR = 905;

    /** Encryption error */
    public static final int ENCRYPTION_ERROR = 906;

    /** Out of memory error */
    public static final int OUT_OF_MEMORY_ERROR = 907;

    /** Software error */
    public static final int SOFTWARE_ERROR = 900;

    /** Operation failed */
    public static final int OPERATION_ERROR = 500;

    /** Insufficient storage area for avoidance processing */
    public static final int OUT_OF_DISK_SPACE_ERROR = 501;

    /** Initialization parameter error */
    public static final int INITIALIZE_PARAMETER_ERROR = 901;

    /** Non-initialized error */
    public static final int UNINITIALIZED_ERROR = 904;

    /** Token error */
    public static final int TOKEN_ERROR = 100;

    /** Invalid parameter in general */
    public static final int PARAMETER_ERROR = 902;

    /** Library timeout error */
    public static final int LIBRARY_TIMEOUT_ERROR = 204;

    /** Proxy authentication settings are invalid */
    public static final int PROXY_SETTING_ERROR = 203;

    /** Retry exceeded maximum limit */
    public static final int RETRY_LIMIT_ERROR = 201;

    /** Unknown error */
    public static final int UNKNOWN_ERROR = 202;

    /** Communication error */
    public static final int COMMUNICATION_ERROR = 200;

    /** Default value */
    public static final int DEFAULT = 0;

    /** info [100] (Responses indicating a situation) */
    public static final int CONTINUE = 30;

    /** info [101] */
    public static final int SWITCHING_PROTOCOLS = 31;

    /** info [102] */
    public static final int PROCESSING = 32;

    /** info [100 series] */
    public static final int DEFAULT_RESPONSE_100 = 33;

    /** Successful [200] (Responses indicating successful operation) */
    public static final int OK = 34;

    /** Successful [201] */
    public static final int CREATED = 35;

    /** Successful [202] */
    public static final int ACCEPTED = 36;

    /** Successful [203] */
    public static final int NON_AUTHORITATIVE_INFORMATION = 37;

    /** Successful [204] */
    public static final int NO_CONTENT = 38;

    /** Successful [205] */
    public static final int RESET_CONTENT = 39;

    /** Successful [206] */
    public static final int PARTIAL_CONTENT = 40;

    /** Successful [207] */
    public static final int MULTI_STATUS = 41;

    /** Successful [200 series] */
    public static final int DEFAULT_RESPONSE_200 = 42;

    /** Redirect [300] (Responses indicating further operation needed to execute request) */
    public static final int MULTIPLE_CHOICES = 43;

    /** Redirect [301] */
    public static final int MOVED_PERMANENTLY = 44;

    /** Redirect [302] */
    public static final int MOVED_TEMPORARILY = 45;

    /** Redirect [303] */
    public static final int SEE_OTHER = 46;

    /** Redirect [304] */
    public static final int NOT_MODIFIED = 47;

    /** Redirect [305] */
    public static final int USE_PROXY = 48;

    /** Redirect [307] */
    public static final int TEMPORARY_REDIRECT = 49;

    /** Redirect [300 series] */
    public static final int DEFAULT_RESPONSE_300 = 50;

    /** error [400] (Responses indicating application error) */
    public static final int BAD_REQUEST = 51;

    /** error [401] */
    public static final int UNAUTHORIZED = 52;

    /** error [402] */
    public static final int PAYMENT_REQUIRED = 53;

    /** error [403] */
    public static final int FORBIDDEN = 54;

    /** error [404] */
    public static final int NOT_FOUND = 55;

    /** error [405] */
    public static final int METHOD_NOT_ALLOWED = 56;

    /** error [406] */
    public static final int NOT_ACCEPTABLE = 57;

    /** error [407] */
    public static final int PROXY_AUTHENTICATION_REQUIRED = 58;

    /** error [408] */
    public static final int REQUEST_TIMEOUT = 59;

    /** error [409] */
    public static final int CONFLICT = 60;

    /** error [410] */
    public static final int GONE = 61;

    /** error [411] */
    public static final int LENGTH_REQUIRED = 62;

    /** error [412] */
    public static final int PRECONDITION_FAILED = 63;

    /** error [413] */
    public static final int REQUEST_TOO_LONG = 64;

    /** error [414] */
    public static final int REQUEST_URI_TOO_LONG = 65;

    /** error [415] */
    public static final int UNSUPPORTED_MEDIA_TYPE = 66;

    /** error [416] */
    public static final int REQUESTED_RANGE_NOT_SATISFIABLE = 67;

    /** error [417] */
    public static final int EXPECTATION_FAILED = 68;

    /** error [419] */
    public static final int INSUFFICIENT_SPACE_ON_RESOURCE = 69;

    /** error [420] */
    public static final int METHOD_FAILURE = 70;

    /** error [422] */
    public static final int UNPROCESSABLE_ENTITY = 71;

    /** error [423] */
    public static final int LOCKED = 72;

    /** error [424] */
    public static final int FAILED_DEPENDENCY = 73;

    /** error [400 series] */
    public static final int DEFAULT_RESPONSE_400 = 74;

    /** Server error [500] (Responses indicating that server has problems) */
    public static final int INTERNAL_SERVER_ERROR = 75;

    /** Server error [501] */
    public static final int NOT_IMPLEMENTED = 76;

    /** Server error [502] */
    public static final int BAD_GATEWAY = 77;

    /** Server error [503] */
    public static final int SERVICE_UNAVAILABLE = 78;

    /** Server error [504] */
    public static final int GATEWAY_TIMEOUT = 79;

    /** Server error [505] */
    public static final int HTTP_VERSION_NOT_SUPPORTED = 80;

    /** Server error [507] */
    public static final int INSUFFICIENT_STORAGE = 81;

    /** Server error [500 series] */
    public static final int DEFAULT_RESPONSE_500 = 82;

    /** Other error [HTTP Response others] */
    public static final int DEFAULT_RESPONSE = 83;

    /** Exception in CBIO-Library [UnknownHostException] */
    public static final int UNKNOWNHOSTEXCEPTION = 90;

    /** Exception in CBIO-Library [ConnectTimeoutException] */
    public static final int CONNECTTIMEOUTEXCEPTION = 91;

    /** Exception in CBIO-Library [SocketTimeoutException] */
    public static final int SOCKETTIMEOUTEXCEPTION = 92;

    /** Exception in CBIO-Library [IOException] */
    public static final int IOEXCEPTION = 93;

    /** Exception in CBIO-Library [Throwable] */
    public static final int THROWABLE = 94;

    /** Exception in CBIO-Library [FileNotFoundException] */
    public static final int FILENOTFOUNDEXCEPTION = 95;

    /** Exception in CBIO-Library [OutOfMemoryError] */
    public static final int OUTOFMEMORYERROR = 96;

    /**
     * Return the Cbio Result code.
     * @param resultCode integer
     * @return integer
     */
    public static int getCbioResultCode(int resultCode) {
        // Keeps the last four decimal digits, which is the width of the result field in a packed
        // code. For example, 1234567 gives 4567 and 404 stays 404. Java's remainder keeps the sign
        // of the dividend, so a negative input stays negative: -404 gives -404.
        return resultCode % 10000;
    }

    /**
     * Return the Http Result comment code.
     * @param statusCode integer
     * @return integer
     */
    public static int getHttpResultCommentCode(int statusCode) {
        // Integer division by 100 picks the status class first (404 / 100 is 4), and the inner
        // switch then maps the exact code. A code in a known class without its own case, such as
        // 418, gets that class's DEFAULT_RESPONSE value (74 here). Anything outside 100 to 599
        // goes to DEFAULT_RESPONSE (83): this covers 0 to 99, 600 and above, and negatives (-404 /
        // 100 is -4).
        switch (statusCode / 100) {
            // Informational statuses: 100, 101 and 102 map one to one onto 30, 31 and 32.
            case 1:
                switch (statusCode) {
                    case 100:
                        return CONTINUE;
                    case 101:
                        return SWITCHING_PROTOCOLS;
                    case 102:
                        return PROCESSING;

                    // Covers 103 to 199, which all collapse into 33, so the exact status can no
                    // longer be recovered from the result.
                    default:
                        return DEFAULT_RESPONSE_100;
                }
            // Successful statuses: 200 to 207 map in order onto 34 to 41, and 208 to 299 all give
            // 42.
            case 2:
                switch (statusCode) {
                    case 200:
                        return OK;
                    case 201:
                        return CREATED;
                    case 202:
                        return ACCEPTED;
                    case 203:
                        return NON_AUTHORITATIVE_INFORMATION;
                    case 204:
                        return NO_CONTENT;
                    case 205:
                        return RESET_CONTENT;
                    case 206:
                        return PARTIAL_CONTENT;
                    case 207:
                        return MULTI_STATUS;

                    default:
                        return DEFAULT_RESPONSE_200;
                }
            // Redirect statuses: 306 has no case, so like 308 to 399 it gives DEFAULT_RESPONSE_300
            // (50).
            case 3:
                switch (statusCode) {
                    case 300:
                        return MULTIPLE_CHOICES;
                    case 301:
                        return MOVED_PERMANENTLY;
                    case 302:
                        return MOVED_TEMPORARILY;
                    case 303:
                        return SEE_OTHER;
                    case 304:
                        return NOT_MODIFIED;
                    case 305:
                        return USE_PROXY;
                    case 307:
                        return TEMPORARY_REDIRECT;

                    default:
                        return DEFAULT_RESPONSE_300;
                }
            // Client error statuses: 418 and 421 have no case, so like 425 to 499 they give
            // DEFAULT_RESPONSE_400 (74). Every other value from 400 to 424 gets its own number
            // from 51 to 73.
            case 4:
                switch (statusCode) {
                    case 400:
                        return BAD_REQUEST;
                    case 401:
                        return UNAUTHORIZED;
                    case 402:
                        return PAYMENT_REQUIRED;
                    case 403:
                        return FORBIDDEN;
                    case 404:
                        return NOT_FOUND;
                    case 405:
                        return METHOD_NOT_ALLOWED;
                    case 406:
                        return NOT_ACCEPTABLE;
                    case 407:
                        return PROXY_AUTHENTICATION_REQUIRED;
                    case 408:
                        return REQUEST_TIMEOUT;
                    case 409:
                        return CONFLICT;
                    case 410:
                        return GONE;
                    case 411:
                        return LENGTH_REQUIRED;
                    case 412:
                        return PRECONDITION_FAILED;
                    case 413:
                        return REQUEST_TOO_LONG;
                    case 414:
                        return REQUEST_URI_TOO_LONG;
                    case 415:
                        return UNSUPPORTED_MEDIA_TYPE;
                    case 416:
                        return REQUESTED_RANGE_NOT_SATISFIABLE;
                    case 417:
                        return EXPECTATION_FAILED;
                    case 419:
                        return INSUFFICIENT_SPACE_ON_RESOURCE;
                    case 420:
                        return METHOD_FAILURE;
                    case 422:
                        return UNPROCESSABLE_ENTITY;
                    case 423:
                        return LOCKED;
                    case 424:
                        return FAILED_DEPENDENCY;

                    default:
                        return DEFAULT_RESPONSE_400;
                }
            // Server error statuses: 506 and 508 to 599 have no case and give DEFAULT_RESPONSE_500
            // (82).
            case 5:
                switch (statusCode) {
                    case 500:
                        return INTERNAL_SERVER_ERROR;
                    case 501:
                        return NOT_IMPLEMENTED;
                    case 502:
                        return BAD_GATEWAY;
                    case 503:
                        return SERVICE_UNAVAILABLE;
                    case 504:
                        return GATEWAY_TIMEOUT;
                    case 505:
                        return HTTP_VERSION_NOT_SUPPORTED;
                    case 507:
                        return INSUFFICIENT_STORAGE;

                    default:
                        return DEFAULT_RESPONSE_500;
                }

            // Reached for statuses whose hundreds digit is not 1 to 5, such as 99, 600, 1000 or
            // any negative value.
            default:
                return DEFAULT_RESPONSE;
        }
    }

    /**
     * Analyze the result code and perform log output
     * @param tag TAG
     * @param resultCode integer value
     */
    public static void resultLog(String tag, int resultCode) {

        // A null tag becomes an empty string, so the log line starts with " result[" instead of
        // the text "null" that StringBuilder would append for a null String.
        String strTag;
        strTag = tag;
        if (tag == null) {
            strTag = "";
        }

        // These stay empty when a field number has no matching case below. An unknown number
        // therefore shows as empty brackets in the log and never raises an error.
        String className = "";
        String methodName = "";
        String commentName = "";

        // The pattern pads with leading zeros to at least ten digits. Integer.MAX_VALUE
        // (2147483647) itself has ten digits, so any non-negative int yields exactly ten
        // characters, which the fixed substring offsets below rely on. For example, 34 formats as
        // "0000000034", giving class 0, method 0, comment 0 and result 34.
        DecimalFormat df = new DecimalFormat("0000000000");
        BigDecimal bigResult = new BigDecimal(resultCode);
        String strCode = df.format(bigResult);

        // Splits the ten-digit string at the same decimal places that getResultCode packs. For
        // example, 201340200 formats as "0201340200", giving nClass 2, nMethod 1, nComment 34
        // and nCode 200.
        int nClass = Integer.parseInt(strCode.substring(0, 2));
        int nMethod = Integer.parseInt(strCode.substring(2, 4));
        int nComment = Integer.parseInt(strCode.substring(4, 6));
        // The last four digits are taken, so 1234 ("0000001234") gives nCode 1234.
        int nCode = Integer.parseInt(strCode.substring(6, 10));

        // The class number picks the class name, and the method number is only read inside that
        // class's case. The same method number names different methods in different classes:
        // method 1 is download under class 0 but getImage under class 3. Class numbers above 4
        // leave both names empty; for example, 2100000000 gives class 21.
        switch (nClass) {
            case CbioResultType.CLASS_DOCUMENTCONVERTSERVICE:
                className = "DocumentConvertService";

                // DocumentConvertService uses method numbers 0 to 3, where 3 is startDownload. The
                // same 3 means resultGet under PostThread, which is why the method switch sits
                // inside the class case.
                switch (nMethod) {
                    case CbioResultType.METHOD_INITIALIZE:
                        methodName = "initialize";
                        break;

                    case CbioResultType.METHOD_DOWNLOAD:
                        methodName = "download";
                        break;

                    case CbioResultType.METHOD_UPLOAD:
                        methodName = "upload";
                        break;

                    case CbioResultType.METHOD_STARTDOWNLOAD:
                        methodName = "startDownload";
                        break;

                    default:
                        break;
                }
                break;

            // DocumentPostHttpEntity has only method 0 (writeTo), so any other method number
            // leaves methodName empty for this class.
            case CbioResultType.CLASS_DOCUMENTPOSTHTTPENTITY:
                className = "DocumentPostHttpEntity";

                switch (nMethod) {
                    case CbioResultType.METHOD_WRITETO:
                        methodName = "writeTo";
                        break;

                    default:
                        break;
                }
                break;

            // PostThread uses method numbers 0 to 4. The cases below are not in numeric order,
            // which does not matter because each one ends with break.
            case CbioResultType.CLASS_POSTTHREAD:
                className = "PostThread";

                // A method number with no case here, such as 5, leaves methodName empty.
                switch (nMethod) {
                    case CbioResultType.METHOD_POSTREQUEST_UPLOAD:
                        methodName = "postRequest(Upload)";
                        break;

                    case CbioResultType.METHOD_POSTREQUEST_UPLOAD_AND_CONVERT:
                        methodName = "postRequest(Upload and Convert)";
                        break;

                    case CbioResultType.METHOD_POSTREQUEST_CONVERT:
                        methodName = "postRequest(Convert)";
                        break;

                    case CbioResultType.METHOD_SETTARGETID:
                        methodName = "setTargetId";
                        break;

                    // resultGet and METHOD_STARTDOWNLOAD share the value 3. That causes no clash,
                    // because this inner switch only runs when the class number is PostThread.
                    case CbioResultType.METHOD_RESULTGET:
                        methodName = "resultGet";
                        break;

                    default:
                        break;
                }
                break;

            // GetThread uses method 0 for getRequest and 1 for getImage. Any other method number
            // leaves methodName empty.
            case CbioResultType.CLASS_GETTHREAD:
                className = "GetThread";

                switch (nMethod) {
                    case CbioResultType.METHOD_GETREQUEST:
                        methodName = "getRequest";
                        break;

                    case CbioResultType.METHOD_GETIMAGE:
                        methodName = "getImage";
                        break;

                    default:
                        break;
                }
                break;

            // DeleteThread uses method 0 for deleteRequest and 1 for execute. Any other method
            // number leaves methodName empty.
            case CbioResultType.CLASS_DELETETHREAD:
                className = "DeleteThread";

                switch (nMethod) {
                    case CbioResultType.METHOD_DELETEREQUEST:
                        methodName = "deleteRequest";
                        break;

                    case CbioResultType.METHOD_EXECUTE:
                        methodName = "execute";
                        break;

                    default:
                        break;
                }
                break;

            // Class numbers 5 to 99 leave both className and methodName empty. The method number
            // is then not examined at all.
            default:
                break;
        }

        // The comment number is matched against three blocks: library states 0 to 20, the HTTP
        // values 30 to 83 that getHttpResultCommentCode produces, and exception values 90 to 96.
        // Numbers with no case leave commentName empty. These include GET_URL_LIST_ERROR to
        // URI_PERMISSIONS_ERROR (21 to 24) and the gaps 25 to 29 and 84 to 89.
        switch (nComment) {

            // NO_ERROR and DEFAULT are both 0, so a code whose comment field is zero always logs
            // this text. This includes any code packed with comment 100 or 300, because
            // getResultCode keeps only two digits.
            case CbioResultType.NO_ERROR:
                commentName = "正常";
                break;
            case CbioResultType.STREAM_ERROR:
                commentName = "ストリームエラー全般";
                break;
            case CbioResultType.PARAMETER_TYPE_ERROR:
                commentName = "パラメータの型が違います";
                break;
            case CbioResultType.PARAMETER_UNDEFINED:
                commentName = "パラメータが不足しています";
                break;

            // The library-state texts from here to ENCRYPTIONKEY_SIZE_ERROR are fixed Japanese
            // strings. Each case sets its own text and breaks, so no two numbers in this block
            // share a message.
            case CbioResultType.LIBRARY_ERROR:
                commentName = "ライブラリが使える状態ではありません";
                break;
            case CbioResultType.UNINITIALIZED:
                commentName = "初期化(initialize)を行っていません";
                break;
            case CbioResultType.NOT_SET_TOKEN:
                commentName = "トークンが未設定です";
                break;
            case CbioResultType.NOT_UPLOADED:
                commentName = "ドキュメントのアップロードを行っていません";
                break;
            case CbioResultType.DURING_UPLOAD_ERROR_ERROR:
                commentName = "ドキュメントのアップロード中です";
                break;
            case CbioResultType.PAGE_COUNT_ZERO:
                commentName = "アップロードしたドキュメントにページがありません";
                break;
            case CbioResultType.PAGE_NUMBER_ERROR:
                commentName = "指定したページはありません";
                break;
            case CbioResultType.UNSPECIFIED_UPLOAD_FILE_PATH:
                commentName = "アップロードするファイルが指定されていません";
                break;
            case CbioResultType.FILE_NOT_EXISTS:
                commentName = "指定されたファイルが存在しません";
                break;
            case CbioResultType.UPLOAD_DOCUMENT_TYPE_ERROR:
                commentName = "指定したドキュメントタイプはありません";
                break;
            case CbioResultType.POST_THREAD_NULL:
                commentName = "ドキュメントPOST用スレッドを取得できませんでした";
                break;
            case CbioResultType.POST_COUNT_OVER:
                commentName = "既にupload済みです";
                break;
            case CbioResultType.DISK_FULL:
                commentName = "保存領域の容量不足です";
                break;
            case CbioResultType.FILE_ERROR_SIZE:
                commentName = "ダウンロードするファイルサイズを取得できませんでした";
                break;
            case CbioResultType.ALREADY_DOWNLOADED:
                commentName = "ダウンロード済みです";
                break;
            case CbioResultType.ENCRYPTIONKEY_ERROR:
                commentName = "暗号化パスワードが指定されていません";
                break;
            case CbioResultType.ENCRYPTIONKEY_SIZE_ERROR:
                commentName = "指定された暗号化パスワードの桁数が不正です";
                break;

            // Each exact HTTP value prints the status it came from, which reverses
            // getHttpResultCommentCode. For example, comment 55 prints "HTTP Response 404".
            case CbioResultType.CONTINUE:
                commentName = "HTTP Response 100";
                break;
            case CbioResultType.SWITCHING_PROTOCOLS:
                commentName = "HTTP Response 101";
                break;
            case CbioResultType.PROCESSING:
                commentName = "HTTP Response 102";
                break;
            // The per-class catch-all values can only name the status class, because
            // getHttpResultCommentCode already dropped the exact status when it collapsed it into
            // 33, 42, 50, 74 or 82.
            case CbioResultType.DEFAULT_RESPONSE_100:
                commentName = "HTTP Response 100系 未定義";
                break;

            case CbioResultType.OK:
                commentName = "HTTP Response 200";
                break;
            case CbioResultType.CREATED:
                commentName = "HTTP Response 201";
                break;
            case CbioResultType.ACCEPTED:
                commentName = "HTTP Response 202";
                break;
            case CbioResultType.NON_AUTHORITATIVE_INFORMATION:
                commentName = "HTTP Response 203";
                break;
            case CbioResultType.NO_CONTENT:
                commentName = "HTTP Response 204";
                break;
            case CbioResultType.RESET_CONTENT:
                commentName = "HTTP Response 205";
                break;
            case CbioResultType.PARTIAL_CONTENT:
                commentName = "HTTP Response 206";
                break;
            case CbioResultType.MULTI_STATUS:
                commentName = "HTTP Response 207";
                break;
            case CbioResultType.DEFAULT_RESPONSE_200:
                commentName = "HTTP Response 200系 未定義";
                break;
            case CbioResultType.MULTIPLE_CHOICES:
                commentName = "HTTP Response 300";
                break;
            case CbioResultType.MOVED_PERMANENTLY:
                commentName = "HTTP Response 301";
                break;
            case CbioResultType.MOVED_TEMPORARILY:
                commentName = "HTTP Response 302";
                break;
            case CbioResultType.SEE_OTHER:
                commentName = "HTTP Response 303";
                break;
            case CbioResultType.NOT_MODIFIED:
                commentName = "HTTP Response 304";
                break;
            case CbioResultType.USE_PROXY:
                commentName = "HTTP Response 305";
                break;
            case CbioResultType.TEMPORARY_REDIRECT:
                commentName = "HTTP Response 307";
                break;
            case CbioResultType.DEFAULT_RESPONSE_300:
                commentName = "HTTP Response 300系 未定義";
                break;

            case CbioResultType.BAD_REQUEST:
                commentName = "HTTP Response 400";
                break;
            case CbioResultType.UNAUTHORIZED:
                commentName = "HTTP Response 401";
                break;
            case CbioResultType.PAYMENT_REQUIRED:
                commentName = "HTTP Response 402";
                break;
            case CbioResultType.FORBIDDEN:
                commentName = "HTTP Response 403";
                break;
            case CbioResultType.NOT_FOUND:
                commentName = "HTTP Response 404";
                break;
            case CbioResultType.METHOD_NOT_ALLOWED:
                commentName = "HTTP Response 405";
                break;
            case CbioResultType.NOT_ACCEPTABLE:
                commentName = "HTTP Response 406";
                break;
            case CbioResultType.PROXY_AUTHENTICATION_REQUIRED:
                commentName = "HTTP Response 407";
                break;
            case CbioResultType.REQUEST_TIMEOUT:
                commentName = "HTTP Response 408";
                break;
            case CbioResultType.CONFLICT:
                commentName = "HTTP Response 409";
                break;
            case CbioResultType.GONE:
                commentName = "HTTP Response 410";
                break;
            case CbioResultType.LENGTH_REQUIRED:
                commentName = "HTTP Response 411";
                break;
            case CbioResultType.PRECONDITION_FAILED:
                commentName = "HTTP Response 412";
                break;
            case CbioResultType.REQUEST_TOO_LONG:
                commentName = "HTTP Response 413";
                break;
            case CbioResultType.REQUEST_URI_TOO_LONG:
                commentName = "HTTP Response 414";
                break;
            case CbioResultType.UNSUPPORTED_MEDIA_TYPE:
                commentName = "HTTP Response 415";
                break;
            case CbioResultType.REQUESTED_RANGE_NOT_SATISFIABLE:
                commentName = "HTTP Response 416";
                break;
            case CbioResultType.EXPECTATION_FAILED:
                commentName = "HTTP Response 417";
                break;
            case CbioResultType.INSUFFICIENT_SPACE_ON_RESOURCE:
                commentName = "HTTP Response 419";
                break;
            case CbioResultType.METHOD_FAILURE:
                commentName = "HTTP Response 420";
                break;
            case CbioResultType.UNPROCESSABLE_ENTITY:
                commentName = "HTTP Response 422";
                break;
            case CbioResultType.LOCKED:
                commentName = "HTTP Response 423";
                break;
            case CbioResultType.FAILED_DEPENDENCY:
                commentName = "HTTP Response 424";
                break;
            case CbioResultType.DEFAULT_RESPONSE_400:
                commentName = "HTTP Response 400系 未定義";
                break;
            case CbioResultType.INTERNAL_SERVER_ERROR:
                commentName = "HTTP Response 500";
                break;
            case CbioResultType.NOT_IMPLEMENTED:
                commentName = "HTTP Response 501";
                break;
            case CbioResultType.BAD_GATEWAY:
                commentName = "HTTP Response 502";
                break;
            case CbioResultType.SERVICE_UNAVAILABLE:
                commentName = "HTTP Response 503";
                break;
            case CbioResultType.GATEWAY_TIMEOUT:
                commentName = "HTTP Response 504";
                break;
            case CbioResultType.HTTP_VERSION_NOT_SUPPORTED:
                commentName = "HTTP Response 505";
                break;
            case CbioResultType.INSUFFICIENT_STORAGE:
                commentName = "HTTP Response 507";
                break;
            case CbioResultType.DEFAULT_RESPONSE_500:
                commentName = "HTTP Response 500系 未定義";
                break;
            // Comment 83 stands for any status outside 100 to 599, so the text names no status at
            // all.
            case CbioResultType.DEFAULT_RESPONSE:
                commentName = "HTTP Response 未定義";
                break;

            // The exception block 90 to 96 reuses the comment field, so a packed code carries
            // either an HTTP value or an exception value in that field, never both.
            case CbioResultType.UNKNOWNHOSTEXCEPTION:
                commentName = "Exception UnknownHostException";
                break;
            // CONNECTTIMEOUTEXCEPTION (91) and SOCKETTIMEOUTEXCEPTION (92) fall through to one
            // shared text, so the log line reads the same for both.
            case CbioResultType.CONNECTTIMEOUTEXCEPTION:
            case CbioResultType.SOCKETTIMEOUTEXCEPTION:
                commentName = "Exception ConnectTimeoutException";
                break;
            case CbioResultType.IOEXCEPTION:
                commentName = "Exception IOException";
                break;
            case CbioResultType.THROWABLE:
                commentName = "Exception Throwable";
                break;
            case CbioResultType.FILENOTFOUNDEXCEPTION:
                commentName = "Exception FileNotFoundException";
                break;
            case CbioResultType.OUTOFMEMORYERROR:
                commentName = "Error OutOfMemoryError";
                break;
            // Assigns the same empty value that commentName was initialized with, so an unknown
            // comment number prints as "comment[]".
            default:

                commentName = "";
                break;
        }

        // Builds "<tag> result[<nCode>] class name[<class>] method name[<method>]
        // comment[<comment>]". With tag "Svc" and code 201340200, it reads "Svc result[200] class
        // name[PostThread] method name[postRequest(Convert)] comment[HTTP Response 200]".
        StringBuilder logStr = new StringBuilder();
        logStr.append(strTag);
        // nCode is appended as an int, so the zero padding from the formatted string is gone: the
        // field "0200" prints as 200.
        logStr.append(" result[").append(nCode).append("]");
        logStr.append(" class name[").append(className).append("]");
        logStr.append(" method name[").append(methodName).append("]");
        logStr.append(" comment[").append(commentName).append("]");

        // The assembled text is wrapped in ■ markers and handed to CbioLog at Log.VERBOSE, naming
        // this class and resultLog as its source.
        CbioLog.outStaticInfo(Log.VERBOSE, "CbioResultType", "resultLog",
                "■ " + logStr.toString() + " ■");
    }

    /**
     * Return the result code of target resultCode, comment code and class name.
     * @param resultCode integer
     * @param commentCode integer
     * @param nClass integer
     * @param nMethod integer
     * @return integer
     */
    public static int getResultCode(int nClass, int nMethod, int commentCode, int resultCode) {
        // Packs the four fields by decimal place: class times 10^8, method times 10^6, comment
        // times 10^4, and the result in the lowest four digits. Each of the first three is cut to
        // two digits with % 100 before scaling. For example, commentCode 300 adds nothing, while
        // 134 adds 340000.
        int result = 0;
        // For example, class 3, method 1, comment 55 and result 404 give 300000000 + 1000000 +
        // 550000 + 404 = 301550404. resultLog reads that value back as GetThread, getImage, "HTTP
        // Response 404" and result 404. The int range ends at 2147483647, so class 22 or more, or
        // 21 with large lower fields, exceeds it and the int arithmetic wraps.
        result = (nClass % 100)
                * 100000000;
        // The method number occupies the third and fourth digits of the ten-digit form that
        // resultLog parses. For example, method 4 adds 4000000.
        result += (nMethod % 100)
                * 1000000;
        // The comment number occupies the fifth and sixth digits. A value from
        // getHttpResultCommentCode (30 to 83) fits unchanged, for example 34 adds 340000.
        result += (commentCode % 100)
                * 10000;
        // The result field goes through getCbioResultCode, which keeps only its last four digits,
        // so 12345 contributes 2345. The lower fields therefore cannot carry into the comment
        // digits for non-negative inputs.
        result += getCbioResultCode(resultCode);

        return result;
    }
}
