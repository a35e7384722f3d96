package app.printer.core;

import java.io.Serializable;

/**
 * The auto print setting request handed from the print screens to PrintExecutor (through
 * ParcelableItem.info): the auto setting method (2 image, 3 document, 65535 none) and the media
 * type, paper size and borderless values it starts from; 65535 means no value.
 */
public class PrinterInfo implements Serializable {
    public int autoSetting;
    public int mediaType;
    public int paperSize;
    public int borderless;

    public PrinterInfo(int autoSetting, int mediaType, int paperSize, int borderless) {
        this.autoSetting = autoSetting;
        this.mediaType = mediaType;
        this.paperSize = paperSize;
        this.borderless = borderless;
    }
}
