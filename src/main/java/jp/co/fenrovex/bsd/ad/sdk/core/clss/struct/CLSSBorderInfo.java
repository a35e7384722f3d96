package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds one borderless extension value of the print capability; 65535 when unused.
 */
public class CLSSBorderInfo {
    public int extension = 65535;
}
