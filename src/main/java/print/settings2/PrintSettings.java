/*
 * Holds a mutable set of print parameters: placement offsets and angle, a timestamp, job and name
 * fields, standard and extended printing options, and six image adjustments. The no-argument
 * constructor fills each field with a starting value, and the copy constructor copies every field
 * from another instance except enabled. setPositionAndAngle changes the four placement fields
 * together. Fields marked PrefEntry carry a preference key and an integer default.
 */
package print.settings2;

import app.device.printer.PrinterListener;
import app.pref.annotation.PrefEntry;

/**
 * Print settings
 */
public class PrintSettings implements PrinterListener {
    /** Logical offset X */
    public int offsetX;
    /** Logical offset Y */
    public int offsetY;
    /** Logical offset Z */
    public int offsetZ;
    /** Rotated angle */
    public int angle;
    /** Timestamp */
    public long timestamp;

    /* --- Extra info --- */

    public int jobId = 0;

    /**
     * These are null in a new instance. The copy constructor assigns the same String references,
     * and Strings cannot be changed.
     */
    public String deviceName;
    public String sourceName;
    public String userName;
    public String documentName;

    /* --- Standard settings --- */

    @PrefEntry(key = "lf_print_copies", defInt = 1)
    public int copies;
    /**
     * Annotated fields pair a preference key with an integer default. The no-argument constructor
     * sets its own starting values independently of defInt, for example -1 for paperSize.
     */
    @PrefEntry(key = "lf_print_papersize", defInt = 0xFFFF)
    public int paperSize;
    @PrefEntry(key = "lf_print_paperorient", defInt = 0xFFFF)
    public int paperOrientation;
    @PrefEntry(key = "lf_print_custom_width", defInt = 0xFFFF)
    public int customWidth;
    @PrefEntry(key = "lf_print_custom_height", defInt = 0xFFFF)
    public int customHeight;
    @PrefEntry(key = "lf_print_border", defInt = 0xFFFF)
    public int border;
    @PrefEntry(key = "lf_print_color", defInt = 0xFFFF)
    public int color;
    @PrefEntry(key = "lf_print_quality", defInt = 0xFFFF)
    public int quality;
    @PrefEntry(key = "lf_print_input_bin", defInt = 0xFFFF)
    public int inputBin;
    /**
     * Both defInt and the constructor give imageRotation the value 2.
     */
    @PrefEntry(key = "lf_print_image_rotate", defInt = 0x2)
    public int imageRotation;
    @PrefEntry(key = "lf_print_fit_page", defInt = 0xFFFF)
    public int fitToPage;
    @PrefEntry(key = "lf_print_resolution", defInt = 1)
    public int resolution;
    @PrefEntry(key = "lf_print_resolution_rollfit", defInt = 0xFFFF)
    public int rollFitResolution;

    /**
     * collated and duplexMode have no preference key; a new instance starts with false and 0xFFFF.
     */
    public boolean collated;
    public int duplexMode;

    /* --- Extended settings --- */

    public int printMode;
    /**
     * The defInt of 1 for printPurpose matches the constructor's value.
     */
    @PrefEntry(key = "lf_print_resolution_print_purpose", defInt = 1)
    public int printPurpose;
    @PrefEntry(key = "lf_print_paper_save", defInt = 0xFFFF)
    public int paperSave;
    @PrefEntry(key = "lf_print_gray_scale_through", defInt = 0xFFFF)
    public int grayScaleThrough;
    @PrefEntry(key = "lf_print_color_mode_intent", defInt = 0xFFFF)
    public int colorModeIntent;

    /**
     * The six image adjustment fields have no preference key. A new instance has contrast and
     * brightness at 1 and the other four at 0xFFFF.
     */
    public int saturation;
    public int contrast;
    public int brightness;
    public int sharpness;
    public int hueShift;
    public int gamma;

    public boolean enabled;

    /**
     * Gives every field a starting value except jobId, which keeps its initializer value 0.
     */
    public PrintSettings() {
        copies = 1;
        paperSize = -1;
        paperOrientation = -1;
        customWidth = -1;
        customHeight = -1;
        border = -1;
        color = -1;
        quality = 1;
        inputBin = -1;
        imageRotation = 2;
        fitToPage = -1;
        resolution = 1;
        rollFitResolution = -1;
        paperSave = 0xFFFF;
        grayScaleThrough = 0xFFFF;
        colorModeIntent = 0xFFFF;

        contrast = 1;
        brightness = 1;
        sharpness = 0xFFFF;
        saturation = 0xFFFF;
        hueShift = 0xFFFF;
        gamma = 0xFFFF;

        enabled = true;

        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        angle = 0;
        timestamp = 0;

        printMode = 0;
        printPurpose = 1;
        sourceName = null;
        userName = null;
        documentName = null;
        deviceName = null;

        collated = false;
        duplexMode = 0xFFFF;
    }

    /** Copy constructor */
    public PrintSettings(PrintSettings rhs) {
        // not copied from rhs, always starts enabled
        enabled = true;

        // rhs must not be null; reading rhs.copies here throws NullPointerException first.
        copies = rhs.copies;
        paperSize = rhs.paperSize;
        paperOrientation = rhs.paperOrientation;
        customWidth = rhs.customWidth;
        customHeight = rhs.customHeight;
        jobId = rhs.jobId;
        border = rhs.border;
        color = rhs.color;
        quality = rhs.quality;
        inputBin = rhs.inputBin;
        imageRotation = rhs.imageRotation;
        fitToPage = rhs.fitToPage;
        resolution = rhs.resolution;
        rollFitResolution = rhs.rollFitResolution;

        contrast = rhs.contrast;
        brightness = rhs.brightness;
        sharpness = rhs.sharpness;
        saturation = rhs.saturation;
        hueShift = rhs.hueShift;
        gamma = rhs.gamma;

        offsetX = rhs.offsetX;
        offsetY = rhs.offsetY;
        offsetZ = rhs.offsetZ;
        angle = rhs.angle;
        timestamp = rhs.timestamp;

        printMode = rhs.printMode;
        printPurpose = rhs.printPurpose;
        sourceName = rhs.sourceName;
        userName = rhs.userName;
        documentName = rhs.documentName;
        deviceName = rhs.deviceName;

        imageRotation = rhs.imageRotation;
        fitToPage = rhs.fitToPage;
        paperSave = rhs.paperSave;
        grayScaleThrough = rhs.grayScaleThrough;
        colorModeIntent = rhs.colorModeIntent;

        collated = rhs.collated;

        offsetX = rhs.offsetX;
        offsetY = rhs.offsetY;
        offsetZ = rhs.offsetZ;
        angle = rhs.angle;
        timestamp = rhs.timestamp;
        rollFitResolution = rhs.rollFitResolution;

        duplexMode = rhs.duplexMode;
    }

    /**
     * Sets the three offsets and the angle in one call and leaves timestamp and all other fields
     * unchanged. For example, (10, 20, 0, 90) places the content at x 10, y 20 and turns it to 90.
     */
    public void setPositionAndAngle(int offsetX, int offsetY, int offsetZ, int angle) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.angle = angle;
    }
}
