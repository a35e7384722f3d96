package jp.co.fenrovex.oip.android.cnps.dc.thread.type;

/**
 * HttpEventType.<br>
 * <br>
 */
public class HttpEventType {
    /**
     * progress.<br>
     */
    public static final int PROGRESS = 0;

    /**
     * finish.<br>
     */
    public static final int FINISH = 1;

    /**
     * convertJobId.<br>
     */
    public static final int CONVERTJOBID = 2;

    /**
     * create.<br>
     */
    public static final int CREATE = 3;

    /**
     * docuemntId.<br>
     */
    public static final int DOCUMENTID = 4;

    /**
     * delete document.<br>
     */
    public static final int DELETEDOCUMENT = 5;

    /**
     * get url list error.<br>
     */
    public static final int GETURLLISTERROR = 6;
}
