package jp.co.fenrovex.oip.android.cnps.dc.type;

/**
 * ConstValueType.<br>
 * <br>
 */
public class ConstValueType {
    /**
     * release build flag.<br>
     */
    public static final boolean RELEASE_BUILD = true;

    /**
     * Buffer size for write.<br>
     */
    public static final int WRITE_BUFFER_SIZE = 128 * 1024;

    /**
     * Buffer size for read.<br>
     */
    public static final int READ_BUFFER_SIZE = 1024 * 16;

    /**
     * Sleep time.<br>
     */
    public static final int SLEEP_TIME = 1;

    /**
     * Library timeout time.<br>
     */
    public static final long LIBRARY_TIMEOUT_TIME = 1000 * 60 * 20;

    /**
     * Document upload Post use Url string.<br>
     */
    public static final String DOCUMENT_UPLOAD_POST_URL = "/api/mob/1.0/documents";

    /**
     * Document Upload and Convert Post use Url String.<br>
     */
    public static final String DOCUMENT_UPLOAD_AND_CONVERT_POST_URL = "/api/mob/1.0/documents/convert";

    /**
     * Document Convert post use Url String.<br>
     */
    public static final String DOCUMENT_CONVERT_POST_URL = "/api/mob/1.0/convertjobs";

    /**
     * Document Remove Delete use Url String.<br>
     */
    public static final String DOCUMENT_REMOVE_DELETE_URL = "/api/mob/1.0/documents/%s";

    /**
     * IMage Remove Delete use Url String.<br>
     */
    public static final String IMAGE_REMOVE_DELETE_URL = "/api/mob/1.0/convertjobs/%s";

    /**
     * Document Result Get use Url String.<br>
     */
    public static final String DOCUMENT_RESULT_GET_URL = "/api/mob/1.0/convertjobs/%s";

    /**
     * Image download Get use url string.<br>
     */
    public static final String IMAGE_DOWNLOAD_GET_URL = "/api/mob/1.0/convertjobs/%s/data/%d";

    /**
     * Cache-Control.<br>
     */
    public static final String CACHE_CONTROL = "Cache-Control";

    /**
     * Content-Type.<br>
     */
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * NO_CACHE_NO_STORE.<br>
     */
    public static final String NO_CACHE_NO_STORE = "no-cache, no-store";

    /**
     * Accept.<br>
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Accept.<br>
     */
    public static final String APPLICATION_JSON = "application/json";

    /**
     *Resultyping.<br>
     */
    public static final String RESULTTYPE = "resultType";

    /**
     * DocumentCount.<br>
     */
    public static final String DOCUMENTCOUNT = "documentCount";

    /**
     * DocumentId.<br>
     */
    public static final String DOCUMENTID = "documentId";

    /**
     * IndexFile.<br>
     */
    public static final String INDEX_FILE = "indexFile";

    /**
     * Document.<br>
     */
    public static final String DOCUMENT = "document";

    /**
     * Thumbnail.<br>
     */
    public static final String THUMBNAIL = "thumbnail";

    /**
     * totalPages.<br>
     */
    public static final String TOTAL_PAGE = "totalPages";

    /**
     * CreatedResourceUrl.<br>
     */
    public static final String CREATEDRESOURCEURL = "createdResourceUrl";

    /**
     * ConvertJob.<br>
     */
    public static final String CONVERT_JOB = "convertJob";

    /**
     * ConvertJobId.<br>
     */
    public static final String CONVERTJOBID = "convertJobId";

    /**
     * status.<br>
     */
    public static final String UPLOAD_STATUS = "status";

    /**
     * StatusCode.<br>
     */
    public static final String STATUSCODE = "statusCode";

    /**
     * strting value.<br>
     */
    public static final String INIT_STRING_VALUE = "";

    /**
     * File error size.<br>
     */
    public static final int FILE_ERROR_SIZE = -1;

    /**
     * File error code.<br>
     */
    public static final int FILE_ERROR_CODE = -1;

    /**
     * CommentCode.<br>
     */
    public static final String COMMENTCODE = "commentCode";

    /**
     * downloadSize.<br>
     */
    public static final String DOWNLOADSIZE = "downloadSize";

    /**
     * Default Connect Timeout.<br>
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 1000 * 5;

    /**
     * Min Connect Timeout.<br>
     */
    public static final int MIN_CONNECT_TIMEOUT = 0;

    /**
     * Max Connect Timeout.<br>
     */
    public static final int MAX_CONNECT_TIMEOUT = 1000 * 10;

    /**
     * Default Read Timeout.<br>
     */
    public static final int DEFAULT_READ_TIMEOUT = 0;

    /**
     * Min Read Timeout.<br>
     */
    public static final int MIN_READ_TIMEOUT = 0;

    /**
     * Max Read timeout.<br>
     */
    public static final int MAX_READ_TIMEOUT = 1000 * 10;

    /**
     * Default retry count.<br>
     */
    public static final int DEFAULT_RETRY_COUNT = 1;

    /**
     * Min retry count.<br>
     */
    public static final int MIN_RETRY_COUNT = Integer.MIN_VALUE;

    /**
     * Max retry count.<br>
     */
    public static final int MAX_RETRY_COUNT = 10;

    /**
     * Default wait max.<br>
     */
    public static final int DEFAULT_WAIT_MAX = 30;

    /**
     * Max 50X wait.<br>
     */
    public static final int MAX_HTTP50X_WAIT = 30;

    /**
     * Min 503 getUrlList wait.<br>
     */
    public static final int MIN_GETURLLIST_WAIT = 500;

    /**
     * Max 503 getUrlList wait.<br>
     */
    public static final int MAX_GETURLLIST_WAIT = 30000;

    /**
     * Default wait min.<br>
     */
    public static final int DEFAULT_WAIT_MIN = 2;

    /**
     * Default proxy port.<br>
     */
    public static final int DEFAULT_PROXY_PORT = 8080;

    /**
     * Min proxy port.<br>
     */
    public static final int MIN_PROXY_PORT = 0;

    /**
     * Max proxy port.<br>
     */
    public static final int MAX_PROXY_PORTT = 65535;

    /**
     * HttpConnectionManager default maxTotalConnections.<br>
     */
    public static final int DEFAULT_MAX_CONNECTION = 1;

    /**
     * HttpConnectionManager min maxTotalConnections.<br>
     */
    public static final int MIN_MAX_CONNECTION = 1;

    /**
     * HttpConnectionManager mxx maxTotalConnections.<br>
     */
    public static final int MAX_MAX_CONNECTION = 99;

    /**
     * Server URL.<br>
     */
    public static final String SERVER_URL = "https://upload-server.example";

    /**
     * Bearer.<br>
     */
    public static final String BEARER = "Bearer";

    /**Authorization.<br>
     */
    public static final String AUTHORIZATION = "Authorization";

    /**DefaultFolder named.<br>
     */
    public static final String ADD_DOWNLOAD_FOLDER_NAME = "/Download";

    /**File name prefix string.<br>
     */
    public static final String FILE_NAME_PREFIX = "CNPSDC_DownloadData_page";

    /**
     * End.<br>
     */
    public static final String END = "end";

    /**
     * Extension.<br>
     */
    public static final String EXTENSION = ".dat";

    /**
     * Content-Range.<br>
     */
    public static final String CONTENT_RANGE = "Content-Range";

    /**
     * Retry-After.<br>
     */
    public static final String RETRY_AFTER = "Retry-After";

    /**
     * "Renge:bytes.<br>
     */
    public static final String RENGE_BYTES = "Renge:bytes";

    /**
     * PDL format.<br>
     */
    public static final String PDL = "pdl";

    /**
     * JPEG format.<br>
     */
    public static final String JPEG = "jpeg";

    /**
     * URL setting file name.<br>
     */
    public static final String URL_SETTING_FILE_NAME = "url.txt";

    /**
     * URL key string.<br>
     */
    public static final String PUT_URL_STR = "url";

    /**
     * Put url for document print ticket.<br>
     */
    public static final String PUT_URL_FOR_DOC_TICKET = "printTicket";

    /**
     * Put url for document data.<br>
     */
    public static final String PUT_URL_FOR_DOC_DATA = "data";

    /**
     * Convert data urls.<br>
     */
    public static final String CONVERTDATAURLS = "dataList";
}
