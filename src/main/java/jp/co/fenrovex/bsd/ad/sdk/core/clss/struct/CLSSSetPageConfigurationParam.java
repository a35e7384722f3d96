package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the SetPageConfiguration command parameters (sent as a ModeShift).
 */
public class CLSSSetPageConfigurationParam {
    public String jobID;
    public int nextPage;
    public int preraration;

    /**
     * Creates the parameters initialised to their default values.
     */
    public CLSSSetPageConfigurationParam() {
        init();
    }

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        jobID = null;
        nextPage = 65535;
        preraration = 65535;
    }

    public void setjobID(String jobID) {
        this.jobID = jobID;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setPreraration(int preraration) {
        this.preraration = preraration;
    }
}
