/*
 * Decides whether a device passes the printing filter by running checks in a fixed order. First
 * the device's own print-support flag is checked, then an unsupported-model list, then a
 * supported-model list. BDL-capable devices then get a model-name prefix list and, last, a
 * platform version threshold. Each list is read from a plist asset on first need and cached in a
 * static holder shared across all instances.
 */
package app.printer.support;

import androidx.annotation.Nullable;

import app.config.PlistParser;
import app.config.SupportedDeviceListHolder;
import app.config.SupportedPrefixListHolder;
import app.config.UnsupportedDeviceListHolder;
import app.device.DeviceFilter;
import app.device.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link DeviceFilter} filter to check support of printing service for a specific
 * {@link DeviceInfo} instance.
 */
public class PrintSupportChecker implements DeviceFilter {

    @Override
    public boolean accept(@Nullable final DeviceInfo deviceInfo) {
        // Devices that do not report print support are rejected before any plist is loaded.
        if (!deviceInfo.isPrintSupport()) {
            return false;
        }
        final String modelName = deviceInfo.getModelName();
        // Lazy load: if the asset does not parse to an array node, the holder stays null, so the
        // load is tried again on the next call.
        if (UnsupportedDeviceListHolder.value == null) {
            PlistParser.PlistNode plistValue = PlistParser.loadAsset("driver/plist/UnSupportDeviceList.plist");
            if (plistValue instanceof PlistParser.PlistArrayNode) {
                UnsupportedDeviceListHolder.value = (PlistParser.PlistArrayNode) plistValue;
            }
        }
        PlistParser.PlistArrayNode unsupportedPrinters = UnsupportedDeviceListHolder.value;
        // A missing list or a null model name counts as "not listed". The unsupported list is
        // checked before the supported one, so a model present in both is rejected.
        final boolean unsupported = unsupportedPrinters != null && modelName != null
                && unsupportedPrinters.indexOfItem(modelName) >= 0;
        if (unsupported) {
            return false;
        }
        if (SupportedDeviceListHolder.value == null) {
            PlistParser.PlistNode plistValue = PlistParser.loadAsset("driver/plist/SupportDeviceList.plist");
            if (plistValue instanceof PlistParser.PlistArrayNode) {
                SupportedDeviceListHolder.value = (PlistParser.PlistArrayNode) plistValue;
            }
        }
        PlistParser.PlistArrayNode supportedPrinters = SupportedDeviceListHolder.value;
        final boolean supported = supportedPrinters != null && modelName != null
                && supportedPrinters.indexOfItem(modelName) >= 0;
        if (supported) {
            return true;
        }
        // Only devices with BDL or BDL JPEG support reach the prefix and version checks. Any other
        // device not on the supported list ends at false.
        if (deviceInfo.isBDLSupport() || deviceInfo.isBDLJpegSupport()) {
            if (SupportedPrefixListHolder.value == null) {
                PlistParser.PlistNode plistValue = PlistParser.loadAsset("driver/plist/SupportPrefixList.plist");
                if (plistValue instanceof PlistParser.PlistArrayNode) {
                    SupportedPrefixListHolder.value = (PlistParser.PlistArrayNode) plistValue;
                }
            }
            PlistParser.PlistArrayNode supportedPrefixes = SupportedPrefixListHolder.value;
            boolean supportedByPrefix = false;
            if (supportedPrefixes != null && modelName != null) {
                // Model is supported if its name starts with any listed prefix
                Iterator<?> iterator = supportedPrefixes.array.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    String prefix;
                    // Plist array items may be strings, dates or other values. Each is turned into
                    // text before the prefix comparison.
                    if (object instanceof String) {
                        prefix = (String) object;
                    } else if (object instanceof Date) {
                        // Date items are compared as text in this pattern, in UTC as the plist
                        // writes them.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        prefix = dateFormat.format(object);
                    } else {
                        // Any other item type uses its string form, e.g. an integer 5 becomes "5".
                        prefix = String.valueOf(object);
                    }
                    // A plain prefix test: prefix "AB" matches model "AB 100" but not "XAB". An
                    // empty prefix item matches every model name.
                    if (modelName.startsWith(prefix)) {
                        supportedByPrefix = true;
                        break;
                    }
                }
            }
            if (supportedByPrefix) {
                return true;
            }
            // Used only when no prefix matched: a platform version of 771 or more is accepted,
            // while 770 falls through to false.
            if (deviceInfo.getPlatformIdVersion() >= 771) {
                return true;
            }
        }
        return false;
    }
}
