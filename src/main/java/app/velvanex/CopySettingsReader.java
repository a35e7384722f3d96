/*
 * Reads copy-screen display strings and printer state from the static CacheSettings fields printer
 * and mode. The source field is only cast to CacheSettings and checked for null before each read,
 * and a null source makes every getter throw a NullPointerException. The paper size and paper type
 * getters return text only when mode is ImageSource.COPY and the printer is an
 * IjCsPrinterExtension with default copy settings; in every other case they return an empty
 * string. The two label getters pass the same printer and mode to PrinterHelper with slot 0 or 1.
 */
package app.velvanex;

import androidx.annotation.NonNull;

import app.cache.CacheSettings;
import app.cache.Loadable;
import app.cache.panel.ImageSource;
import app.cache.panel.PrinterInfo;
import app.print.context.PrinterHelper;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class CopySettingsReader {

    /**
     * Only tested for null; every value is read from CacheSettings statics, not from this object.
     */
    public Loadable source;

    public CopySettingsReader(Loadable loadable) {
        this.source = loadable;
    }

    @NonNull
    public String getPaperSize() {
        // The cast throws ClassCastException if source is non-null but not a CacheSettings.
        if ((CacheSettings) source != null) {
            DeviceInfo currentPrinter = CacheSettings.printer;
            if (CacheSettings.mode == ImageSource.COPY && (currentPrinter instanceof IjCsPrinterExtension)) {
                IjCsPrinterExtension extension = IjCsPrinterExtension.cast(currentPrinter);
                // Default settings are rebuilt on every call from the model name and letter-model
                // flag; a null result falls through to the empty string.
                CLSSCopySettings defaultSettings = new CLSSGetCopySettings(extension.getModelName(), extension.isLetterModel()).getDefaultSettings();
                if (defaultSettings != null) {
                    // selectByValue turns the printer's stored copy paper size into a position in
                    // the localized supported-size array, and that entry is returned.
                    return defaultSettings.getSupportedPaperSizeStrings(MyApplication.getAppContext())[defaultSettings.selectByValue(1, extension.getCopyPaperSize())];
                }
            }
            return "";
        }
        // throw null raises a NullPointerException, which is how a null source fails here and in
        // each getter below.
        throw null;
    }

    @NonNull
    public String getPaperType() {
        if ((CacheSettings) source != null) {
            DeviceInfo currentPrinter = CacheSettings.printer;
            if (CacheSettings.mode == ImageSource.COPY && (currentPrinter instanceof IjCsPrinterExtension)) {
                IjCsPrinterExtension extension = IjCsPrinterExtension.cast(currentPrinter);
                CLSSCopySettings defaultSettings = new CLSSGetCopySettings(extension.getModelName(), extension.isLetterModel()).getDefaultSettings();
                if (defaultSettings != null) {
                    return defaultSettings.getSupportedPaperTypeStrings(MyApplication.getAppContext())[defaultSettings.selectByValue(2, extension.getCopyPaperType())];
                }
            }
            return "";
        }
        throw null;
    }

    @NonNull
    public PrinterInfo getCopyState() {
        if ((CacheSettings) source != null) {
            return new PrinterInfo(CacheSettings.printer);
        }
        throw null;
    }

    @NonNull
    public String getPrimaryLabel() {
        if ((CacheSettings) source != null) {
            return PrinterHelper.getAvailablePrintSetting(CacheSettings.printer, CacheSettings.mode, 0);
        }
        throw null;
    }

    @NonNull
    public String getSecondaryLabel() {
        if ((CacheSettings) source != null) {
            return PrinterHelper.getAvailablePrintSetting(CacheSettings.printer, CacheSettings.mode, 1);
        }
        throw null;
    }
}
