/*
 * Wraps device info and gives a model name with every " series" removed, or an empty string when
 * no info is set.
 */
package app.cache.panel;

import printer.device.DeviceInfo;

public class PrinterInfo {
    public DeviceInfo modelInfo;

    public PrinterInfo(DeviceInfo modelInfo) {
        this.modelInfo = modelInfo;
    }

    public String getShortModelName() {
        if (modelInfo == null) return "";
        // For example, "Model A series" becomes "Model A".
        return modelInfo.getModelName().replace(" series", "");
    }
}
