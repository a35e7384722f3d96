package jp.co.fenrovex.oip.android.cnps.dc.event;

import java.util.ArrayList;

import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;

/**
 * A class mapping a HTTP POST response.
 */
public class HttpPostEvent extends CbioEventBase {

    /**
     * Holds number of bytes has uploaded, in byte.
     */
    public long mBytes;

    /**
     * Holds number of bytes will be uploaded, in byte.
     */
    public long mTotalBytes;

    /**
     * Holds result code.
     */
    public int mResultCode;

    /**
     * Holds page count.
     */
    public int mPageCount;

    /**
     * Holds thumbnail file URI.
     */
    public ArrayList<String> mURLs;

    /**
     * Holds result status.
     */
    public int mHttpEventType;

    /**
     * Holds document id.
     */
    public String mDocumentId;

    /**
     * Holds convert job id.
     */
    public String mConvertJobId;

    /**
     * Constructor of the HttpPostEvent class.
     *
     * @param eventType Event Type.
     * @param resultCode Result Code.
     * @param pageCount Page Count.
     * @param bytes Uploaded data size (not stored).
     * @param totalBytes Total data size (not stored).
     * @param urls Thumbnail file URIs.
     *
     * @constructor
     */
    public HttpPostEvent(final int  eventType, final int resultCode,
            final int pageCount, final long bytes, final long totalBytes,
            final ArrayList<String> urls) {
        super(eventType);

        this.mHttpEventType = eventType;
        // This constructor never stores the byte counts, so getBytes and getTotalBytes always
        // return 0 for events built with it. mURLs holds the same list object the caller passed
        // in.
        switch (eventType) {
            case 1:
            // Type 6 is accepted only by this constructor. The String constructor stores nothing
            // for it.
            case 6:
                this.mResultCode = resultCode;
                this.mPageCount = pageCount;
                this.mURLs = urls;
                break;
            default:
                // This event type does not need the API, so do nothing.
                break;
        }
    }

    /**
     * Constructor of the HttpPostEvent class.
     *
     * @param eventType Event Type.
     * @param resultCode Result Code.
     * @param pageCount Page Count.
     * @param bytes Uploaded data size.
     * @param totalBytes Total data size.
     * @param aId Document ID or convert job ID, depending on the event type.
     *
     * @constructor
     */
    public HttpPostEvent(final int  eventType, final int resultCode, final int pageCount, final long bytes,
            final long totalBytes, final String aId) {
        super(eventType);

        this.mHttpEventType = eventType;
        // aId lands in a different field depending on the type: type 2 sets the convert job ID,
        // type 4 sets the document ID, and every other type drops it.
        switch (eventType) {
            // The progress type keeps only the byte counts. The result code and page count stay at
            // 0.
            case 0:
                this.mBytes = bytes;
                this.mTotalBytes = totalBytes;
                break;

            // Type 1 sets the result code and page count, but unlike the list constructor it
            // leaves mURLs null.
            case 1:
                this.mResultCode = resultCode;
                this.mPageCount = pageCount;
                break;

            case 2:
                this.mConvertJobId = aId;
                break;

            case 4:
                this.mDocumentId = aId;
                break;

            // Every other type, including 3, 5 and 6, keeps only the event type.
            default:
                // This event type does not need the API, so do nothing.
                break;
        }
    }

    /**
     * Gets uploaded data size.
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
     * Gets page count.
     *
     * @return int Page count.
     */
    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Gets Thumbnail file URI.
     *
     * @return ArrayList<String> Thumbnail file URI.
     */
    public ArrayList<String> getURLs() {
        return mURLs;
    }

    /**
     * Gets event type.
     *
     * @return int Event type.
     */
    public int getHttpEventType() {
        return mHttpEventType;
    }

    /**
     * Gets document ID.
     *
     * @return String Document ID.
     */
    public String getDocumentId() {
        return mDocumentId;
    }

    /**
     * Gets convert job ID.
     *
     * @return String Convert job ID.
     */
    public String getConvertJobId() {
        return mConvertJobId;
    }
}
