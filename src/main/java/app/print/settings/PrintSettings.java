/*
 * Holds the integer print options a job carries, each field tagged with a PrefEntry key and defInt
 * value. The copy constructor is what PrintJobFactory uses to give each job its own instance.
 */
package app.print.settings;

import app.device.printer.PrinterListener;
import app.pref.annotation.PrefEntry;

/**
 * 使用していない項目もあります。
 */
public class PrintSettings implements PrinterListener {

    /**
     * copies starts at 1, the same as its defInt, and PrintJobFactory rejects a value of 0 or
     * less.
     */
    @PrefEntry(key="print_copies", defInt=1)
    public int copies = 1;

    /**
     * From paperSize through multitrayPos, each field starts at -1 while its PrefEntry defInt is
     * 65535, so a new instance and the annotation default hold different values.
     */
    @PrefEntry(key="print_papersize", defInt=65535)
    public int paperSize = -1;

    @PrefEntry(key="print_media", defInt=65535)
    public int media = -1;

    @PrefEntry(key="print_border", defInt=65535)
    public int border = -1;

    @PrefEntry(key="print_color", defInt=65535)
    public int color = -1;

    @PrefEntry(key="print_duplex", defInt=65535)
    public int duplex = -1;

    @PrefEntry(key="print_auto_setting", defInt=65535)
    public int autoSetting = -1;

    @PrefEntry(key="print_quality", defInt=65535)
    public int quality = -1;

    @PrefEntry(key="print_input_bin", defInt=65535)
    public int inputBin = -1;

    @PrefEntry(key="print_paper_gap", defInt=65535)
    public int paperGap = -1;

    @PrefEntry(key="print_load_media_type", defInt=65535)
    public int loadMediaType = -1;

    @PrefEntry(key="print_multitray_type", defInt=65535)
    public int multitrayType = -1;

    @PrefEntry(key="print_multitray_pos", defInt=65535)
    public int multitrayPos = -1;

    /**
     * From here through colorModeIntent, the initial value equals the defInt of 65535.
     */
    @PrefEntry(key="_clsscr_imagecorrection", defInt=65535)
    public int imageCorrection = 65535;

    @PrefEntry(key="_clsscr_sharpness", defInt=65535)
    public int sharpness = 65535;

    @PrefEntry(key="_clsscr_printscaling", defInt=65535)
    public int printScaling = 65535;

    @PrefEntry(key="_clsscr_borderlessextension", defInt=65535)
    public int borderlessExtension = 65535;

    @PrefEntry(key="printcolormode_intent", defInt=65535)
    public int colorModeIntent = 65535;

    @PrefEntry(key="print_same_size", defInt=0)
    public int sameSize = 0;

    public PrintSettings() {}

    /**
     * Copies every one of the 19 fields, so a field added to the class must also be added here or
     * the factory's copies lose it. A null argument throws NullPointerException on the first read.
     */
    public PrintSettings(PrintSettings another) {
        copies = another.copies;
        paperSize = another.paperSize;
        media = another.media;
        border = another.border;
        color = another.color;
        duplex = another.duplex;
        autoSetting = another.autoSetting;
        quality = another.quality;
        inputBin = another.inputBin;
        paperGap = another.paperGap;
        loadMediaType = another.loadMediaType;
        multitrayType = another.multitrayType;
        multitrayPos = another.multitrayPos;
        imageCorrection = another.imageCorrection;
        sharpness = another.sharpness;
        printScaling = another.printScaling;
        borderlessExtension = another.borderlessExtension;
        colorModeIntent = another.colorModeIntent;
        sameSize = another.sameSize;
    }
}
