package jp.co.fenrovex.oip.android.cnps.dc.type;

/**
 * DownloadType.<br>
 * <br>
 */
public class DownloadType {
    /**
     * not download.<br>
     */
    public static final int NOT_DOWNLOADED = 0;

    /**
     * during download.<br>
     */
    public static final int DURING_DOWNLOAD = 1;

    /**
     * already downloaded.<br>
     */
    public static final int ALREADY_DOWNLOADED = 2;
}
