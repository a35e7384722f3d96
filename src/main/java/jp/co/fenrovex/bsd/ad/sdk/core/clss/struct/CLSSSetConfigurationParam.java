package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the CLSS device's configuration parameters.
 */
public class CLSSSetConfigurationParam {
    public int serviceType;
    public CLSSPrintSettingsInfo printSettings;
    public CLSSConfigurationDeviceInfo deviceSettings;
    public String jobID;

    /**
     * Creates the parameters initialised to their default values.
     */
    public CLSSSetConfigurationParam() {
        // Both objects must exist before init() runs below. init() calls init() on each of them
        // and would throw NullPointerException on a null field.
        printSettings = new CLSSPrintSettingsInfo();
        deviceSettings = new CLSSConfigurationDeviceInfo();

        printSettings.init();
        deviceSettings.init();

        init();
    }

    /**
     * Returns the device settings.
     * 
     * @return the device settings.
     */
    public CLSSConfigurationDeviceInfo getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * Returns the print settings.
     * 
     * @return the print settings.
     */
    public CLSSPrintSettingsInfo getPrintSettings() {
        return printSettings;
    }

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        printSettings.init();
        deviceSettings.init();

        setServiceType(65535);
        // Reset leaves jobID null until setJobID is called.
        setJobID(null);
    }

    /**
     * Sets values to variables.
     * 
     * @param serviceType Service type.
     * @param printSettings Print parameters.
     * @param deviceSettings CLSS device settings.
     */
    public void set(int serviceType, CLSSPrintSettingsInfo printSettings, CLSSConfigurationDeviceInfo deviceSettings) {
        this.serviceType = serviceType;
        // Stores the given references without copying, so a later init() also resets the caller's
        // objects. Passing null here makes the next init() throw. jobID is left unchanged.
        this.printSettings = printSettings;
        this.deviceSettings = deviceSettings;
    }

    /**
     * Sets the deviceSettings parameters.
     * 
     * @param deviceSettings CLSS device settings.
     */
    public void setDeviceSettings(CLSSConfigurationDeviceInfo deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    /**
     * Sets the jobID parameters.
     * 
     * @param jobID Job ID.
     */
    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    /**
     * Sets the print settings parameters.
     * 
     * @param printSettings Print parameters.
     */
    public void setPrintSettings(CLSSPrintSettingsInfo printSettings) {
        this.printSettings = printSettings;
    }

    /**
     * Sets the serviceType parameters.
     * 
     * @param serviceType Service type.
     */
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
