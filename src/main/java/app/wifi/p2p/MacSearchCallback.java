/*
 * Listens to a printer search on the Wi-Fi Direct group network and copies the details of the
 * printer whose MAC matches the target into the caller's device. Results travel through two
 * one-element arrays that the connector polls: found turns true on a match, and failed is cleared
 * when the search reports an end or an error.
 */
package app.wifi.p2p;

import app.device.printer.PrinterDevice;
import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;

public class MacSearchCallback implements DeviceSearcher.SearchListener {
    public final String macAddress;
    public final PrinterDevice device;
    public final boolean[] found;
    public final boolean[] failed;

    public MacSearchCallback(WifiDirectConnector outer, String macAddress, PrinterDevice device, boolean[] found, boolean[] failed) {
        this.macAddress = macAddress;
        this.device = device;
        this.found = found;
        this.failed = failed;
    }

    @Override
    public void onDeviceFound(DeviceInfo info) {
        // The MAC comparison ignores case, and only PrinterDevice results are copied; other
        // results with a matching MAC are ignored.
        if (this.macAddress.equalsIgnoreCase(info.getMacAddress())) {
            if (info instanceof PrinterDevice) {
                this.device.setIpAddress(info.getIpAddress());
                this.device.setProtocolSearching(((PrinterDevice)info).getProtocolSearching());
                this.device.setProtocolGettingStatus(((PrinterDevice)info).getProtocolGettingStatus());
                this.device.setDeviceId(((PrinterDevice)info).getDeviceId());
                this.device.setModelName(info.getModelName());
                this.device.setConnectionType(PrinterDevice.CONNECTION_TYPE_WFD);
                this.found[0] = true;
            }
        }
    }

    @Override
    public void onSearchError(int error) {
        // Clearing the flag, whatever the code, is what makes the connector's polling loop start
        // the search again.
        this.failed[0] = false;
    }
}
