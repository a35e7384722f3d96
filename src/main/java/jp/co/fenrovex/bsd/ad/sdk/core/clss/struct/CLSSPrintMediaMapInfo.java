package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the media types to print the front and the back of a media type with.
 */
public class CLSSPrintMediaMapInfo {
    public int papertypeID_front;
    public int papertypeID_back;

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        papertypeID_front = 65535;
        papertypeID_back = 65535;
    }
}
