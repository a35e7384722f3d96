package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the battery of a print status.
 */
public class CLSSBatteryInfo {
    /** Remaining charge in percent. */
    public int level;
    public int[] status;
}
