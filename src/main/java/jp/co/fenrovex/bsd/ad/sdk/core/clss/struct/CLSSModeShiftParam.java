package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the ModeShift command parameters.
 */
public class CLSSModeShiftParam {
    public int serviceType;
    public String jobID;
    public String ijMode;

    /**
     * Creates the parameters initialised to their default values.
     */
    public CLSSModeShiftParam() {
        init();
    }

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        serviceType = 65535;
        jobID = null;
        ijMode = null;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setIjMode(String ijMode) {
        this.ijMode = ijMode;
    }
}
