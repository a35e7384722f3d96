package jp.co.fenrovex.oip.android.cnps.dc.event;

import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;

/**
 * A class mapping a HTTP GET progress and response.
 */
public class HttpGetEvent extends CbioEventBase {

    /**
     * Holds number of byte has downloaded, in byte.
     */
    public long mBytes;

    /**
     * Holds number of byte will be downloaded, in byte.
     */
    public long mTotalBytes;

    /**
     * Holds result code.
     */
    public int mResultCode;

    /**
     * Holds downloaded file paths.
     */
    public String mFilePath;

    /**
     * Holds document index in multiple file download.
     */
    public int mPageNumber;

    /**
     * Holds event type (Progress or Result).
     */
    public int mHttpEventType;

    /**
     * Holds thread number.
     */
    public int mThreadNumber;

    /**
     * Constructor of the HttpGetEvent class.
     *
     * @param eventType Event Type.
     * @param resultCode Result Code.
     * @param pageNumber Page Index.
     * @param bytes Downloaded data size.
     * @param totalBytes Total data size.
     * @param filePath File paths of downloaded file.
     *
     * @constructor
     */
    public HttpGetEvent(final int eventType, final int resultCode, final int pageNumber, final long bytes,
                        final long totalBytes, final String filePath) {
        // Passes -1 as the thread number, which getThreadNumber documents as meaning the event is
        // not tied to any thread.
        this(eventType, resultCode, pageNumber, bytes, totalBytes, filePath, -1);
    }

    /**
     * Constructor of the HttpGetEvent class.
     *
     * @param eventType Event Type.
     * @param resultCode Result Code.
     * @param pageNumber Page Index.
     * @param bytes Downloaded data size.
     * @param totalBytes Total data size.
     * @param filePath File paths of downloaded file.
     * @param threadNum Thread number.
     *
     * @constructor
     */
    public HttpGetEvent(final int eventType, final int resultCode, final int pageNumber, final long bytes,
                        final long totalBytes, final String filePath, final int threadNum) {
        super(eventType);

        // The type, page number and thread number are kept for every event. The switch below
        // stores only the payload fields its type uses, so the other fields keep their defaults of
        // 0 or null.
        this.mHttpEventType = eventType;
        this.mPageNumber = pageNumber;
        this.mThreadNumber = threadNum;
        switch (eventType) {
            // For type 0, getResultCode returns 0 and getFilePath returns null, whatever was
            // passed in.
            case 0:
                // Progress event
                this.mBytes = bytes;
                this.mTotalBytes = totalBytes;
                break;
            // For type 1, getBytes and getTotalBytes return 0, even if sizes were passed in.
            case 1:
                // Complete event
                this.mResultCode = resultCode;
                this.mFilePath = filePath;
                break;
            // Any other type discards all four payload arguments and keeps only the common fields.
            default:
                break;
        }
    }

    /**
     * Gets downloaded data size.
     *
     * @return long Number of bytes.
     */
    public long getBytes() {
        return mBytes;
    }

    /**
     * Gets total data size.
     *
     * @return long Number of bytes.
     */
    public long getTotalBytes() {
        return mTotalBytes;
    }

    /**
     * Gets result code.
     *
     * @return int Result code.
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * Gets file paths of downloaded file.
     *
     * @return String File paths.
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Gets a document index in multiple file download.
     *
     * @return int Document index in multiple file download.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Gets a type of event. (downloading or finish downloading)
     *
     * @return int Event type.
     */
    public int getHttpEventType() {
        return mHttpEventType;
    }

    /**
     * Gets thread number.
     *
     * @return int Thread number. (-1 when this event is not related any thread)
     */
    public int getThreadNumber() {
        return mThreadNumber;
    }
}
