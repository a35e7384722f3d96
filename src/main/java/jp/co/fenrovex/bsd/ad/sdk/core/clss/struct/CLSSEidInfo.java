package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the service (EID) link information of a device status.
 */
public class CLSSEidInfo {
    public String url_id;
    public String url;
    public String redirect_url;
}
