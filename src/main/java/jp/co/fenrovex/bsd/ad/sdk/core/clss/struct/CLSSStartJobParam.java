/*
 * Plain parameter holder for one StartJob command. The constructor calls init, so a new instance
 * already holds the "no value" markers. Each setter then overwrites one field, and init can reset
 * the instance for reuse. Nothing here checks or converts a value; whatever a setter receives is
 * kept as is.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the StartJob command parameters.
 */
public class CLSSStartJobParam {
    public int serviceType;
    public String jobID;
    public int hostEnvID;
    public String bidi;
    public int keyMisdetection;
    public int forcepmdetection;
    public String uuid;
    public int applicationID;

    /**
     * Creates the parameters initialised to their default values.
     */
    public CLSSStartJobParam() {
        // Without this call the int fields would start at 0 instead of the 65535 marker that init
        // writes.
        init();
    }

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        // 65535 marks an int field that holds no value, and null does the same for the String
        // fields.
        serviceType = 65535;
        jobID = null;
        hostEnvID = 65535;
        bidi = null;
        keyMisdetection = 65535;
        forcepmdetection = 65535;
        uuid = null;
        applicationID = 65535;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setHostEnvID(int hostEnvID) {
        this.hostEnvID = hostEnvID;
    }

    public void setBidi(String bidi) {
        this.bidi = bidi;
    }

    public void setKeyMisdetection(int keyMisdetection) {
        this.keyMisdetection = keyMisdetection;
    }

    public void setForcepmdetection(int forcepmdetection) {
        this.forcepmdetection = forcepmdetection;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setApplicationID(int applicationID) {
        this.applicationID = applicationID;
    }
}
