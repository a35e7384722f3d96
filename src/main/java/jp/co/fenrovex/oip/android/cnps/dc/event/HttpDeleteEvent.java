package jp.co.fenrovex.oip.android.cnps.dc.event;

import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;

/**
 * A class mapping a HTTP DELETE response.
 */
public class HttpDeleteEvent extends CbioEventBase {

    /**
     * Holds result code.
     */
    public int mResultCode;

    /**
     * Holds HTTP response code.
     */
    public int mHttpStatusCode;

    /**
     * Constructor of the HttpDeleteEvent class.
     *
     * @param eventType Event Type.
     * @param httpStatusCode Http response code.
     * @param resultCode Result Code.
     *
     * @constructor
     */
    public HttpDeleteEvent(final int eventType, final int httpStatusCode, final int resultCode) {
        // Both codes are stored for every event type, unlike the GET and POST events. Note the
        // order of the arguments: the HTTP status comes before the result code.
        super(eventType);
        this.mResultCode = resultCode;
        this.mHttpStatusCode = httpStatusCode;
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
     * Gets HTTP response code.
     *
     * @return int HTTP response code.
     */
    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }
}
