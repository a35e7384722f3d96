package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the SetJobConfiguration parameters the printer accepts; {65535} when none.
 */
public class CLSSSetJobCapabilityInfo {
    public int[] jobcopies = {65535};
    public int datetime = 65535;
}
