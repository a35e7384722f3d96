/*
 * Copies one CLSSPrintSettingsInfo onto the wrapped printer extension. The same paper size, media,
 * border, color, duplex, borderless extension, image correction and sharpness values are set for
 * both image and document printing, and both auto setting flags are then set to 2. The settings
 * argument must be non-null, because each field is read directly. The printer field must be set
 * before applySettings is called. If a setter throws, the values written by the earlier setters
 * stay in place.
 */
package app.domain.printsettings.model;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrinterSettingsApplier {
    public IjCsPrinterExtension printer;

    public PrinterSettingsApplier(IjCsPrinterExtension ext) {
        printer = ext;
    }

    public void applySettings(CLSSPrintSettingsInfo settingsInfo) {
        this.printer.setImgPrintPaperSize(settingsInfo.papersize);
        this.printer.setImgPrintMedia(settingsInfo.mediatype);
        this.printer.setImgPrintBorder(settingsInfo.borderlessprint);
        this.printer.setImgPrintColor(settingsInfo.colormode);
        this.printer.setImgPrintDuplex(settingsInfo.duplexprint);
        this.printer.setImgBorderlessextension(settingsInfo.borderlessextension);
        this.printer.setImgImagecorrection(settingsInfo.imagecorrection);
        this.printer.setImgSharpness(settingsInfo.sharpness);
        this.printer.setImgPrintAutoSetting(2);
        this.printer.setDocPrintPaperSize(settingsInfo.papersize);
        this.printer.setDocPrintMedia(settingsInfo.mediatype);
        this.printer.setDocPrintBorder(settingsInfo.borderlessprint);
        this.printer.setDocPrintColor(settingsInfo.colormode);
        this.printer.setDocPrintDuplex(settingsInfo.duplexprint);
        this.printer.setDocBorderlessextension(settingsInfo.borderlessextension);
        this.printer.setDocImagecorrection(settingsInfo.imagecorrection);
        this.printer.setDocSharpness(settingsInfo.sharpness);
        this.printer
                .setDocPrintAutoSetting(
                        2);
    }
}
