package jp.co.fenrovex.oip.android.cnps.dc.listener;

import java.util.EventListener;

/**
 * An interface that defines the callback methods which are called during the upload operation.
 */
public interface UploadInterface extends EventListener {
    /**
     * A callback method which is called with the upload progression.
     *
     * @param bytes Size of update data per time uplaoded.
     * @param totalBytes Total Size of data to be upload.
     */
    void uploadProgress(final long bytes, final long totalBytes);

    /**
     * A callback method which is called with the upload end.
     *
     * @param resultCode Upload result information.
     * @param pageCount Number of uploaded pages.
     */
    void uploadEnd(final int resultCode, final int pageCount);
}
