package jp.co.fenrovex.oip.android.cnps.dc;

/**
 * This class is used for setting or getting the value of the parameters which are supported by the library.
 * Define the some constants that are called with setParameter() or getParameter().
 */
public class ParameterType {

    /**
     * Constant to set/get an http connection timeout.
     */
    public static final String CONNECTION_TIMEOUT = "ConnectionTimeout";

    /**
     * Constant to set/get an http read timeout.
     */
    public static final String READ_TIMEOUT = "ReadTimeout";

    /**
     * Constant to set/get a user agent.
     */
    public static final String USER_AGENT = "UserAgent";

    /**
     * Constant to set/get a upload print document path.
     */
    public static final String UPLOAD_DOCUMENT_FILE_PATH = "UploadDocumentFilePath";

    /**
     * Constant to set/get a upload print document type.
     */
    public static final String UPLOAD_DOCUMENT_TYPE = "UploadDocumentType";

    /**
     * Constant to set/get a upload print ticket.
     */
    public static final String PRINT_TICKET = "PrintTicket";

    /**
     * Constant to set/get a download folder path.
     */
    public static final String DOWNLOAD_DATA_PATH = "DownloadDataPath";

    /**
     * Constant to set/get an authorization token.
     */
    public static final String AUTHORIZATION_TOKEN = "AuthorizationToken";

    /**
     * Constant to set/get a base uri of file sharing service.
     */
    public static final String SERVER_NAME = "ServerName";

    /**
     * Constant to set/get an application context.
     */
    public static final String CONTEXT = "Context";

    /**
     * Constant to set/get a RetryCount (maximum attempts for retry).
     */
    public static final String RETRY_COUNT = "RetryCount";

    /**
     * Constant to set/get a RetryMinInterval(the minimum value of interval time for retry).
     */
    public static final String RETRY_MIN_INTERVAL = "RetryMinInterval";

    /**
     * Constant to set/get a RetryMaxInterval(the maximum value of interval time for retry).
     */
    public static final String RETRY_MAX_INTERVAL = "RetryMaxInterval";

    /**
     * Constant to set in using a uri used SAF (Storage Access Framework).
     */
    public static final String DOWNLOAD_DATA_URI = "DownloadBaseFolderURI";

    /**
     * Constant to set/get a content resolver of base uri of file sharing service.
     */
    public static final String CONTENT_RESOLVER = "ContentResolver";

    /**
     * Constant to set/get a content type conversion type of upload.
     */
    public static final String CONVERT_CONTENT_TYPE = "ConvertContentType";

    /**
     * Constant to set/get a encryption key.
     */
    public static final String ENCRYPTION_KEY = "EncryptionKey";

    /**
     * Constant to set/get a uri used in upload
     */
    public static final String UPLOAD_DOCUMENT_URI = "UploadDocumentURI";

    /**
     * Constant to set/get a flag about using SAF (Storage Access Framework).
     */
    public static final String USE_SAF_FLAG = "UseSAFFlag";

    /**
     * Constant to set/get the maximum connection count for multiThread is used in the parallel download.
     */
    public static final String MAX_CONNECTION_COUNT = "MaxConnectionCount";

    /**
     * Constant to set/get a proxy server name.
     */
    public static final String PROXY_NAME = "ProxyName";

    /**
     * Constant to set/get a proxy server port.
     */
    public static final String PROXY_PORT = "ProxyPort";

    /**
     * Constant to set/get a proxy server's user name.
     */
    public static final String PROXY_USER = "ProxyUser";

    /**
     * Constant to set/get a proxy server's password.
     */
    public static final String PROXY_PASSWORD = "ProxyPassword";
}
