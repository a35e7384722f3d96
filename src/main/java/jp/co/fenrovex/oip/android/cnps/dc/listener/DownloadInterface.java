package jp.co.fenrovex.oip.android.cnps.dc.listener;

import java.util.EventListener;

/**
 * An interface that defines the callback methods which are called during the download operation.
 */
public interface DownloadInterface extends EventListener {
    /**
     * A callback method which is called with the download progression.
     *
     * @param downloadPageNum Download page number.
     * @param bytes Size of data downloaded so far.
     * @param totalBytes Total Size of data to be downloaded.
     */
    void downloadProgress(int downloadPageNum, long bytes, long totalBytes);

    /**
     * A callback method which is called with the download end.
     *
     * @param resultCode Download result information.
     * @param filePath Path of downloaded file.
     * @param downloadPageNum Download page number.
     */
    void downloadEnd(int resultCode, String filePath, int downloadPageNum);
}
