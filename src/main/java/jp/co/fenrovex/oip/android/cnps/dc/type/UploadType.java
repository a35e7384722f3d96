package jp.co.fenrovex.oip.android.cnps.dc.type;

/**
 * UploadType.<br>
 * <br>
 */
public class UploadType {
    /**
     * not upload.<br>
     */
    public static final int NOT_UPLOADED = 0;

    /**
     * during upload error.<br>
     */
    public static final int DURING_UPLOAD_ERROR = 1;

    /**
     * already uploaded.<br>
     */
    public static final int ALREADY_UPLOADED_ERROR = 2;

    /**
     * get url list error.<br>
     */
    public static final int GET_URL_LIST_ERROR = 3;

    /**
     * canceled.<br>
     */
    public static final int CANCELED = 4;
}
