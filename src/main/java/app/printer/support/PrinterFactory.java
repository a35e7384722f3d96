/*
 * Builds device objects for the device layer: each call wraps the given value map, which may be
 * null, in a new CNMLPrinter returned as DeviceInfo.
 */
package app.printer.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.DeviceFactory;
import app.device.DeviceInfo;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;

/**
 * {@link DeviceFactory} implementation that creates {@link CNMLPrinter} instances.
 */
public class PrinterFactory implements DeviceFactory {
    @NonNull
    @Override
    public DeviceInfo createDevice(@Nullable HashMap<String, String> deviceValues) {
        return new CNMLPrinter(deviceValues);
    }
}
