package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the guided setup part of a device status.
 */
public class CLSSSetupInfo {
    /** true when the status carried a setup element at all. */
    public boolean rootTag;
    /** Main status text, "" when none. */
    public String mainStatus = "";
    public String currentSupportCode;
    public CLSSProcessingStatus processingStatus = new CLSSProcessingStatus();
    public CLSSDeviceInkInfo[] deviceInkInfo = new CLSSDeviceInkInfo[0];

    public boolean hasRootTag() {
        return rootTag;
    }

    public String getMainStatus() {
        return mainStatus;
    }

    public String getCurrentSupportCode() {
        return currentSupportCode;
    }

    public CLSSProcessingStatus getProcessingStatus() {
        return processingStatus;
    }

    public CLSSDeviceInkInfo[] getDeviceInkInfo() {
        return deviceInkInfo;
    }
}
