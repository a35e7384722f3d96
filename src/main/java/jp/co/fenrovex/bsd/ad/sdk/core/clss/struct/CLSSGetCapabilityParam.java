/*
 * Mutable holder carrying one public int, serviceType, with no validation or defaults.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

public class CLSSGetCapabilityParam {
    /** Service type */
    public int serviceType;
}
