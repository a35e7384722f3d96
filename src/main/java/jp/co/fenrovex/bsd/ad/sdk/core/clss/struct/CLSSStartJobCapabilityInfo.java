package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the StartJob parameters the printer accepts (2 = supported).
 */
public class CLSSStartJobCapabilityInfo {
    public int bidi = 65535;
    public int uuid = 65535;
    public int key_misdetection = 65535;
    public int forcepmdetection = 65535;
}
