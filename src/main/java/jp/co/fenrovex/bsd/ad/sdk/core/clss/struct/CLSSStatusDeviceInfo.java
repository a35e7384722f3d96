package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the device status of the CLSS device (GetStatus, service 1).
 */
public class CLSSStatusDeviceInfo {
    /** MAC addresses of the wired, wireless, access point and Wi-Fi Direct interfaces; "" when absent. */
    public String macAddressWired;
    public String macAddressWireless;
    public String macAddressAPmode;
    public String macAddressWFD;
    public String bluetoothAddress;

    /** Service (EID) links of the device. */
    public CLSSEidInfo eidInfo;
    /** Guided setup state of the device. */
    public CLSSSetupInfo setupInfo;

    public CLSSEidInfo getEidInfo() {
        return eidInfo;
    }

    public CLSSSetupInfo getSetupInfo() {
        return setupInfo;
    }

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        macAddressWired = null;
        macAddressWireless = null;
        macAddressAPmode = null;
        macAddressWFD = null;
        bluetoothAddress = null;
        eidInfo = new CLSSEidInfo();
        setupInfo = new CLSSSetupInfo();
    }
}
