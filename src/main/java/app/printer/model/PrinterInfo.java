/*
 * Wraps an optional DeviceInfo and reads display values from it, returning "Unknown" whenever the
 * device or the value is absent or empty.
 */
package app.printer.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.printer.PrinterDevice;
import printer.device.DeviceInfo;

/**
 * A PrinterInfo defines a printer's properties.
 */
public class PrinterInfo {
    public @Nullable DeviceInfo printer;

    public PrinterInfo(@Nullable DeviceInfo printer) {
        this.printer = printer;
    }

    public @NonNull
    String modelName() {
        if (printer == null) {
            return "Unknown";
        } else {
            String modelName = printer.getModelName();
            return TextUtils.isEmpty(modelName) ? "Unknown" : modelName;
        }
    }

    public @NonNull
    String serialNumber() {
        // The serial number is read only from a PrinterDevice. A null printer also fails
        // instanceof, so it yields Unknown too.
        if (!(printer instanceof PrinterDevice)) {
            return "Unknown";
        } else {
            String serialNumber = ((PrinterDevice) printer).getProductSerialnumber();
            return TextUtils.isEmpty(serialNumber) ? "Unknown" : serialNumber;
        }
    }
}
