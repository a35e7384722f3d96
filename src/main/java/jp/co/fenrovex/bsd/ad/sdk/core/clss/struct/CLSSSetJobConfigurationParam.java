package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the SetJobConfiguration command parameters.
 */
public class CLSSSetJobConfigurationParam {
    public String jobID;
    public String dateTime;
    public int deviceSideGuide;
    public int mediaDetec;

    /**
     * Creates the parameters initialised to their default values.
     */
    public CLSSSetJobConfigurationParam() {
        init();
    }

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        jobID = null;
        dateTime = null;
        deviceSideGuide = 65535;
        mediaDetec = 65535;
    }

    public void setjobID(String jobID) {
        this.jobID = jobID;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeviceSideGuide(int deviceSideGuide) {
        this.deviceSideGuide = deviceSideGuide;
    }

    public void setMediaDetec(int mediaDetec) {
        this.mediaDetec = mediaDetec;
    }
}
