package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds one ink tank of a print status.
 */
public class CLSSInkInfo {
    public String model;
    public String color;
    public int inkstatus;
    /** Remaining ink in percent. */
    public int level;
    public int order;
}
