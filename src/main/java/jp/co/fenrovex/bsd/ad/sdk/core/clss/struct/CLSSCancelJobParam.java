package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the CancelJob command parameters.
 */
public class CLSSCancelJobParam {
    public int serviceType;
    public String jobID;

    /**
     * Creates the parameters initialised to their default values.
     */
    public CLSSCancelJobParam() {
        init();
    }

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        serviceType = 65535;
        jobID = null;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }
}
