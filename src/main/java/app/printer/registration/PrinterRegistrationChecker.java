package app.printer.registration;

import androidx.annotation.Nullable;

import app.device.printer.PrinterDevice;
import printer.device.DeviceInfo;

import java.util.Arrays;

/**
 * Tells whether a printer is the one a cableless setup registered: the serial in its device ID
 * ("PSE:" field) equals the serial handed over by the setup.
 */
public final class PrinterRegistrationChecker {
    private PrinterRegistrationChecker() {
    }

    public static boolean verify(@Nullable DeviceInfo printer, @Nullable byte[] serial) {
        if (!(printer instanceof PrinterDevice) || serial == null) {
            return false;
        }
        byte[] serialNumber = ((PrinterDevice) printer).parseSerialNumber();
        return serialNumber != null && Arrays.equals(serialNumber, serial);
    }
}
