package jp.co.fenrovex.oip.android.cnps.dc.utility.log;

/**
 * Level of CbioLog <br>
 *
 */
public class CbioLogLevel {

    /**
     * DEBUG
     * Development and Detailed Information
     */
    public static final int DEBUG = 0;

    /** INFO_DETAIL :Detailed INFO */
    public static final int INFO_DETAIL = 1;

    /** 2**:INFO medium information */
    public static final int INFO = 2;

    /**
     * Method groups
     * Method
     */
    public static final int METHOD = 3;

    /**
     * METHOD_MAJOR:Important
     * Major Method
     */
    public static final int METHOD_MAJOR = 5;

    /**
     * MEASURE_TIME:MeasuringTime
     * Number of time Measuring
     */
    public static final int MEASURE_TIME = 10;

    /**
     * HTTP_RESULT:HTTP RESULT
     * Result of the HTTP request
     */
    public static final int HTTP_RESULT = 11;

    /** Output regardless of the set log level. */
    public static final int MUST = 12;

    // error logs

    /**
     * major errors
     * Error information
     */
    public static final int ERROR = 9;
}
