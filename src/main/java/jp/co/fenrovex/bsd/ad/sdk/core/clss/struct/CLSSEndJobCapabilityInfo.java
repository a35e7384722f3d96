package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the EndJob parameters the printer accepts (2 = supported).
 */
public class CLSSEndJobCapabilityInfo {
    public int cancel = 65535;
}
