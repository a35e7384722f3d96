package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the EndJob command parameters.
 */
public class CLSSEndJobParam {
    public int serviceType;
    public String jobID;

    /**
     * Creates the parameters initialised to their default values.
     */
    public CLSSEndJobParam() {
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
