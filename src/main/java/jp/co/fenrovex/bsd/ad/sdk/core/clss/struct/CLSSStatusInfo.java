package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the major and minor status and the support code of a status response.
 */
public class CLSSStatusInfo {
    public int status;
    public int statusDetail;
    public String support_codeID;

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        status = 65535;
        statusDetail = 65535;
        support_codeID = null;
    }
}
