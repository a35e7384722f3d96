package jp.co.fenrovex.oip.android.cnps.dc.thread.type;

/**
 * HttpMethodType.<br>
 * <br>
 */
public class HttpMethodType {
    /**
     * Upload and Convert Post request.<br>
     */
    public static final String REQUEST_UPLOAD_AND_CONVERT_POST = "UPLOADPOST AND CONVERTPOST";

    /**
     * Upload Put request.<br>
     */
    public static final String REQUEST_UPLOAD_PUT = "UPLOADPUT";

    /**
     * Upload notify and Convert Post request.<br>
     */
    public static final String REQUEST_UPLOAD_AND_CONVERT_NOTIFY = "UPLOADPOST AND CONVERTNOTIFYPOST";

    /**
     * Convert ticket Put request.<br>
     */
    public static final String REQUEST_CONVERT_TICKET_PUT = "CONVERTTICKETPUT";

    /**
     * DeleteDocument.<br>
     */
    public static final String REQUEST_DELETE_DOCUMENT = "DELETEDOCUMENT";
}
