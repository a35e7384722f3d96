package jp.co.fenrovex.oip.android.cnps.dc.thread.type;

/**
 * RunParameterType.<br>
 * <br>
 */
public class RunParameterType {
    /**
     * Authorization token.<br>
     */
    public static final String AUTHORIZATION_TOKEN = "AuthorizationToken";

    /**
     * Connection Timeout.<br>
     */
    public static final String CONNECTIONT_IMEOUT = "ConnectionTimeout";

    /**
     * Context.<br>
     */
    public static final String CONTEXT = "Context";

    /**
     * Download data folder path.<br>
     */
    public static final String DOWNLOAD_DATA_PATH = "DownloadDataPath";

    /**
     * Download data URI<br>
     */
    public static final String DOWNLOAD_DATA_URI = "DownloadBaseFolderURI";

    /**
     * Encryption key.<br>
     */
    public static final String ENCRYPTION_KEY = "EncryptionKey";

    /**
     * File name prefix.<br>
     */
    public static final String FILE_NAME_PREFIX = "FileNamePrefix";

    /**
     * Page info.<br>
     */
    public static final String PAGE_INFO = "PageInfo";

    /**
     * Page number.<br>
     */
    public static final String PAGE_NUMBER = "PageNumber";

    /**
     * Print ticket data.<br>
     */
    public static final String PRINT_TICKET = "PrintTicket";

    /**
     * proxy host name.<br>
     */
    public static final String PROXY_NAME = "ProxyName";

    /**
     * Proxy password.<br>
     */
    public static final String PROXY_PASSWORD = "ProxyPassword";

    /**
     * Proxy port.<br>
     */
    public static final String PROXY_PORT = "ProxyPort";

    /**
     * Proxy user.<br>
     */
    public static final String PROXY_USER = "ProxyUser";

    /**
     * Read data to the server timeout.<br>
     */
    public static final String READ_TIMEOUT = "ReadTimeout";

    /**
     * Http request retry count.<br>
     */
    public static final String RETRY_COUNT = "RetryCount";

    /**
     * Http request retry interval max.<br>
     */
    public static final String RETRY_MAX_INTERVAL = "RetryMaxInterval";

    /**
     * Http request retry interval min.<br>
     */
    public static final String RETRY_MIN_INTERVAL = "RetryMinInterval";

    /**
     * Server name.<br>
     */
    public static final String SERVER_NAME = "ServerName";

    /**
     * User agent.<br>
     */
    public static final String USER_AGENT = "UserAgent";

    /**
     * Upload document file path.<br>
     */
    public static final String UPLOAD_DOCUMENT_FILE_PATH = "UploadDocumentFilePath";

    /**
     * Upload document type.<br>
     */
    public static final String UPLOAD_DOCUMENT_TYPE = "UploadDocumentType";

    /**
     * Upload document URI.<br>
     */
    public static final String UPLOAD_DOCUMENT_URI = "UploadDocumentURI";

    /**
     * Resume get url list.<br>
     */
    public static final String RESUME_GET_URLLIST = "ResumeGetURLList";

    /**
     * Use saf flag.<br>
     */
    public static final String USE_SAF_FLAG = "UseSAFFlag";

    /**
     * Document Id.<br>
     */
    public static final String DOCUMENTID = "DocumentId";

    /**
     * Content resolver.<br>
     */
    public static final String CONTENT_RESOLVER = "ContentResolver";

    /**
     * Latch.<br>
     */
    public static final String LATCH = "Latch";

    /**
     * Convert Content Type.<br>
     */
    public static final String CONVERT_CONTENT_TYPE = "ConvertContentType";
}
