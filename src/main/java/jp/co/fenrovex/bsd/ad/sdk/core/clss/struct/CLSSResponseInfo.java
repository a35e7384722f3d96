package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the common part of every CLSS response.
 */
public class CLSSResponseInfo {
    /** Operation ID of the response (the request's ID plus one). */
    public int operationID;
    /** Service type the response belongs to. */
    public int serviceType;
    /** 1 when the printer accepted the request. */
    public int response;
    public int responseDetail;
    /** Job ID as sent by the printer, e.g. "00000005"; null when the response has none. */
    public String jobID;
    /** ModeShift responses: IJ operation and IJ response. */
    public int ijoperationID;
    public int ijresponse;

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        operationID = 65535;
        serviceType = 65535;
        response = 65535;
        responseDetail = 65535;
        jobID = null;
        ijoperationID = 65535;
        ijresponse = 65535;
    }
}
