/*
 * Adapts an app device record to the printer library's device type by copying its IP address, MAC
 * address and model name under device category 3; supports answers false for every category.
 */
package app.printer.status;

import androidx.annotation.NonNull;

/**
 * Printer device info copied from another device info (IP, MAC, model name).
 */
public class NetworkPrinterInfo extends printer.device.DeviceInfo
{
    public NetworkPrinterInfo(@NonNull app.device.DeviceInfo deviceInfo)
    {
        setDeviceCategory(3);
        setIpAddress(deviceInfo.getIpAddress());
        setMacAddress(deviceInfo.getMacAddress());
        setModelName(deviceInfo.getModelName());

        getIpAddress();
        PrinterStatusManager.initialize();
        getMacAddress();
        getModelName();
    }

    @Override
    public boolean supports(int deviceCategory)
    {
        PrinterStatusManager.initialize();
        return false;
    }
}
