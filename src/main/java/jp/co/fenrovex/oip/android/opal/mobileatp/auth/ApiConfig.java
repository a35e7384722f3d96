package jp.co.fenrovex.oip.android.opal.mobileatp.auth;

/**
 * HTTP 通信に必要な定数を定義します。
 */
public class ApiConfig {

    /** API 呼び出し時のエンコード。 */
    public static final String ENCODING = "UTF-8";

    /** API 呼び出し時の最大リトライ回数。 */
    public static final int RETRY_COUNT = 3;

    /** API 呼び出し時の再実行ウェイト（ミリ秒）。 */
    public static final int RETRY_DELAY = 1 * 1000;

    /** 通信プロトコル。 */
    public static final String SCHEME = "https";

    /** API 呼び出し時の接続 timeout（ミリ秒）。 */
    public static final int CONNECT_TIMEOUT = 5 * 1000;
    /** API 呼び出し時の受信 timeout（ミリ秒）。 */
    public static final int READ_TIMEOUT = 5 * 1000;

    /** HTTP Header 名：Content-Type。 */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    
    /** HTTP Header 名：Content-Type/json 文字セット UTF-8。 */
    public static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";

    /** HTTP Content-Type 名：Content-Type/x-www-form-urlencoded 文字セット UTF-8。 */
    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

    /** HTTP Header 名：Authorization。 */
    public static final String HEADER_AUTHORIZATION = "Authorization";

    /** HTTP Header 名：Basic プレフィックス。 */
    public static final String BASIC_PREFIX = "Basic";
    
 
    /** HTTP Content-Length 名： Content-Length */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    
    /** grant_type */
    public static final String PARAM_GRANT_TYPE = "grant_type";

    /** client_credentials */
    public static final String GRANT_CLIENT_CREDENTIALS = "client_credentials";

    /** client_id */
    public static final String PARAM_CLIENT_ID = "client_id";

    /** application_id */
    public static final String PARAM_APPLICATION_ID = "application_id";

    /** access_token */
    public static final String PARAM_ACCESS_TOKEN = "access_token";

    /** scope */
    public static final String PARAM_SCOPE = "scope";

    /** Android */
    public static final String PLATFORM_ANDROID = "Android";

    /** Empty Value */
    public static final String EMPTY_VALUE_ONE = "";

    /** Empty Value */
    public static final String EMPTY_VALUE_TWO = "";

}
