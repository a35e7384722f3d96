package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

import app.pref.annotation.PrefField;

/**
 * This class holds the CLSS device's print settings.
 */
public class CLSSPrintSettingsInfo {
    public static final String PREF_CLSSPS_PAPERSIZE_CUSTOM_HEIGHT_SETTINGS = "_clsscr_available_papersize_custom_height";
    public static final String PREF_CLSSPS_PAPERSIZE_CUSTOM_WIDTH_SETTINGS = "_clsscr_available_ papersize_custom_width";
    public static final String PREF_CLSSPS_RENDERING_RESOLUTION_SETTINGS = "_clsscr_available_rendering_resolution";
    public static final String PREF_CLSSPS_CUSTOM_PAPERTYPE_SETTINGS = "_clsscr_available_custom_papertype";
    public static final String PREF_CLSSPS_PRINT_PURPOSE_SETTINGS = "_clsscr_available_print_purpose";
    public static final String PREF_CLSSPS_PRINTCOLORMODE_INTENT_SETTINGS = "_clsscr_available_printcolormode_intent";
    public static final String PREF_CLSSPS_PRINTAREA_WIDTH_SETTINGS = "_clsscr_available_printarea_width";
    public static final String PREF_CLSSPS_PRINTAREA_HEIGHT_SETTINGS = "_clsscr_available_printarea_height";
    public static final String PREF_CLSSPS_PAPER_ORIENT_SETTINGS = "_clsscr_available_paper_orient";
    public static final String PREF_CLSSPS_QUALITY_DETAIL_SETTINGS = "_clsscr_available_quality_detail";
    public static final String PREF_CLSSPS_PRINTAREA_LEFT_SETTINGS = "_clsscr_available_printarea_left";
    public static final String PREF_CLSSPS_PRINTAREA_TOP_SETTINGS = "_clsscr_available_printarea_top";
    public static final String PREF_CLSSPS_ROLLFIT_SETTINGS = "_clsscr_available_rollfit";
    public static final String PREF_CLSSPS_ROTATE_SETTINGS = "_clsscr_available_rotate";
    public static final String PREF_CLSSPS_GRAYSCALE_THROUGH_MODE_SETTINGS = "_clsscr_available_grayscale_through_mode";
    public static final String PREF_CLSSPS_FIT_PAGE_SETTINGS = "_clsscr_available_fit_page";
    public static final String PREF_CLSSPS_PAPER_SAVE_SETTINGS = "_clsscr_available_paper_save";

    /**
     * Keys for the core print parameters. No two constants may share a string, or two fields would
     * be bound to the same key.
     */
    public static final String PREF_CLSSPS_PRINTSCALING = "_clsscr_printscaling";
    public static final String PREF_CLSSPS_SHARPNESS = "_clsscr_sharpness";
    public static final String PREF_CLSSPS_PAPER_SIZE = "_clsscr_paper_size";
    public static final String PREF_CLSSPS_MEDIA_TYPE = "_clsscr_media_type";
    public static final String PREF_CLSSPS_BORDERLESS_PRINT = "_clsscr_borderless_print";
    public static final String PREF_CLSSPS_COLOR_MODE = "_clsscr_color_mode";
    public static final String PREF_CLSSPS_IMAGECORRECTION = "_clsscr_imagecorrection";
    public static final String PREF_CLSSPS_BORDERLESSEXTENSION = "_clsscr_borderlessextension";
    public static final String PREF_CLSSPS_DUPLEX_PRINT = "_clsscr_duplex_print";
    public static final String PREF_CLSSPS_INPUT_BIN = "_clsscr_duplex_input_bin";
    public static final String PREF_CLSSPS_PAPER_GAP = "_clsscr_duplex_paper_gap";
    public static final String PREF_CLSSPS_LOAD_MEDIA_TYPE = "_clsscr_duplex_load_media_type";
    public static final String PREF_CLSSPS_MULTITRAY_TYPE = "_clsscr_multitray_type";
    public static final String PREF_CLSSPS_MULTITRAY_POS = "_clsscr_multitray_pos";
    public static final String PREF_CLSSPS_QUALITY = "_clsscr_duplex_quality";

    /**
     * Custom paper size is held as long because init() resets it to 4294967295. That value exceeds
     * Integer.MAX_VALUE (2147483647) and would not fit in an int. Unlike the int fields, these
     * annotations name no defInt.
     */
    @PrefField(key = PREF_CLSSPS_PAPERSIZE_CUSTOM_WIDTH_SETTINGS)
    public long papersize_custom_width;
    @PrefField(key = PREF_CLSSPS_PAPERSIZE_CUSTOM_HEIGHT_SETTINGS)
    public long papersize_custom_height;
    /**
     * printarea_left and printarea_top default to Integer.MAX_VALUE (2147483647) instead of 65535,
     * both here and in init(). They are the only int fields that do.
     */
    @PrefField(defInt = 2147483647, key = PREF_CLSSPS_PRINTAREA_LEFT_SETTINGS)
    public int printarea_left;
    @PrefField(defInt = 2147483647, key = PREF_CLSSPS_PRINTAREA_TOP_SETTINGS)
    public int printarea_top;
    /**
     * Printable area width and height are long for the same reason as the custom size: their reset
     * value is 4294967295.
     */
    @PrefField(key = PREF_CLSSPS_PRINTAREA_WIDTH_SETTINGS)
    public long printarea_width;
    @PrefField(key = PREF_CLSSPS_PRINTAREA_HEIGHT_SETTINGS)
    public long printarea_height;
    /**
     * The remaining int fields use 65535 as annotation default, matching the value init() gives
     * them. When changing a default, change it both here and in init(), or a reset object and this
     * default disagree.
     */
    @PrefField(defInt = 65535, key = PREF_CLSSPS_IMAGECORRECTION)
    public int imagecorrection;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_SHARPNESS)
    public int sharpness;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_PRINTSCALING)
    public int printscaling;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_BORDERLESSEXTENSION)
    public int borderlessextension;

    @PrefField(defInt = 65535, key = PREF_CLSSPS_PAPER_SIZE)
    public int papersize;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_MEDIA_TYPE)
    public int mediatype;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_BORDERLESS_PRINT)
    public int borderlessprint;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_COLOR_MODE)
    public int colormode;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_DUPLEX_PRINT)
    public int duplexprint;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_INPUT_BIN)
    public int inputbin;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_LOAD_MEDIA_TYPE)
    public int loadmediatype;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_PAPER_GAP)
    public int papergap;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_QUALITY)
    public int quality;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_MULTITRAY_POS)
    public int multitraypos;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_MULTITRAY_TYPE)
    public int multitraytype;

    @PrefField(defInt = 65535, key = PREF_CLSSPS_QUALITY_DETAIL_SETTINGS)
    public int quality_detail;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_CUSTOM_PAPERTYPE_SETTINGS)
    public int custom_papertype;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_PRINT_PURPOSE_SETTINGS)
    public int print_purpose;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_PRINTCOLORMODE_INTENT_SETTINGS)
    public int printcolormode_intent;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_PAPER_ORIENT_SETTINGS)
    public int paper_orient;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_ROLLFIT_SETTINGS)
    public int rollfit;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_PAPER_SAVE_SETTINGS)
    public int paper_save;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_GRAYSCALE_THROUGH_MODE_SETTINGS)
    public int grayscale_through_mode;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_ROTATE_SETTINGS)
    public int rotate;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_FIT_PAGE_SETTINGS)
    public int fit_page;
    @PrefField(defInt = 65535, key = PREF_CLSSPS_RENDERING_RESOLUTION_SETTINGS)
    public int rendering_resolution;

    /**
     * Creates the settings initialised to their default values.
     */
    public CLSSPrintSettingsInfo() {
        // A new object takes its values from init(), not from Java's zero defaults, so every field
        // starts at 65535, Integer.MAX_VALUE or 4294967295 as listed there.
        init();
    }

    /**
     * Returns the borderless extension value.
     * 
     * @return value of the parameter.
     */
    public long getBorderlessextension() {
        // The field is an int and is widened to long here, keeping its sign: a stored -1 is
        // returned as -1, not 4294967295. getImagecorrection, getPrintscaling and getSharpness
        // behave the same way.
        return borderlessextension;
    }

    /**
     * Returns the borderless print parameter.
     * 
     * @return value of the parameter.
     */
    public int getBorderlessprint() {
        return borderlessprint;
    }

    /**
     * Returns the colormode value.
     * 
     * @return value of the parameter.
     */
    public int getColormode() {
        return colormode;
    }

    /**
     * Returns the available custom_papertype value.
     * 
     * @return value of the parameter.
     */
    public int getCustom_papertype() {
        return custom_papertype;
    }

    /**
     * Returns the duplex print parameter.
     * 
     * @return value of the parameter.
     */
    public int getDuplexprint() {
        return duplexprint;
    }

    /**
     * Returns the fit_page value.
     * 
     * @return value of the parameter.
     */
    public int getFit_page() {
        return fit_page;
    }

    /**
     * Returns the grayscale_through_mode value.
     * 
     * @return value of the parameter.
     */
    public int getGrayscale_through_mode() {
        return grayscale_through_mode;
    }

    /**
     * Returns the image correction parameter.
     * 
     * @return value of the parameter.
     */
    public long getImagecorrection() {
        // Widened from int, so the returned long never exceeds Integer.MAX_VALUE.
        return imagecorrection;
    }

    /**
     * Returns the input bin parameter.
     * 
     * @return value of the parameter.
     */
    public int getInputbin() {
        return inputbin;
    }

    /**
     * Returns the loadmediatype value.
     * 
     * @return value of the parameter.
     */
    public int getLoadmediatype() {
        return loadmediatype;
    }

    /**
     * Returns the mediatype parameter.
     * 
     * @return value of the parameter.
     */
    public int getMediatype() {
        return mediatype;
    }

    /**
     * Returns the multitraypos value.
     * 
     * @return value of the parameter.
     */
    public int getMultitraypos() {
        return multitraypos;
    }

    /** 
     * Returns the multitraytype value.
     * 
     * @return value of the parameter.
     */
    public int getMultitraytype() {
        return multitraytype;
    }

    /**
     * Returns the paper orientation value.
     * 
     * @return value of the parameter.
     */
    public int getPaper_orient() {
        return paper_orient;
    }

    /**
     * Returns the paper_save value.
     * 
     * @return value of the parameter.
     */
    public int getPaper_save() {
        return paper_save;
    }

    /**
     * Returns the paper gap parameter.
     * 
     * @return value of the parameter.
     */
    public int getPapergap() {
        return papergap;
    }

    /**
     * Returns the paper size parameter.
     * 
     * @return value of the parameter.
     */
    public int getPapersize() {
        return papersize;
    }

    /**
     * Returns the custom paper size height.
     * 
     * @return value of the parameter.
     */
    public long getPapersize_custom_height() {
        return papersize_custom_height;
    }

    /**
     * Returns the custom paper size width.
     * 
     * @return value of the parameter.
     */
    public long getPapersize_custom_width() {
        return papersize_custom_width;
    }

    /**
     * Returns the print purpose value.
     * 
     * @return value of the parameter.
     */
    public int getPrint_purpose() {
        return print_purpose;
    }

    /**
     * Return the printable area height.
     * 
     * @return value of the parameter.
     */
    public long getPrintarea_height() {
        return printarea_height;
    }

    /**
     * Returns the printable area left value.
     * 
     * @return value of the parameter.
     */
    public int getPrintarea_left() {
        return printarea_left;
    }

    /**
     * Returns the printable area top value.
     * 
     * @return value of the parameter.
     */
    public int getPrintarea_top() {
        return printarea_top;
    }

    /**
     * Returns the printable area width value.
     * 
     * @return value of the parameter.
     */
    public long getPrintarea_width() {
        return printarea_width;
    }

    /**
     * Returns the printcolormode_intent value.
     * 
     * @return value of the parameter.
     */
    public int getPrintcolormode_intent() {
        return printcolormode_intent;
    }

    /**
     * Returns the printscaling value.
     * 
     * @return value of the parameter.
     */
    public long getPrintscaling() {
        // Widened from int, so the returned long never exceeds Integer.MAX_VALUE.
        return printscaling;
    }

    /**
     * Returns the quality parameter.
     * 
     * @return value of the parameter.
     */
    public int getQuality() {
        return quality;
    }

    /**
     * Returns the quality_detail value.
     * 
     * @return value of the parameter.
     */
    public int getQuality_detail() {
        return quality_detail;
    }

    /**
     * Returns the rendering_resolution value.
     * 
     * @return value of the parameter.
     */
    public int getRendering_resolution() {
        return rendering_resolution;
    }

    /**
     * Returns the rollfit value.
     * 
     * @return value of the parameter.
     */
    public int getRollfit() {
        return rollfit;
    }

    /**
     * Returns the rotate parameter.
     * 
     * @return value of the parameter.
     */
    public int getRotate() {
        return rotate;
    }

    /**
     * Returns the sharpness parameter.
     * 
     * @return value of the parameter.
     */
    public long getSharpness() {
        // Widened from int, so the returned long never exceeds Integer.MAX_VALUE.
        return sharpness;
    }

    /**
     * Resets all settings to their default values.
     */
    public void init() {
        set(65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535,
                65535, Integer.MAX_VALUE, Integer.MAX_VALUE, 4294967295L, 4294967295L, 65535, 65535, 65535, 65535,
                65535, 65535, 4294967295L, 4294967295L, 65535, 65535, 65535, 65535);
    }

    /**
     * Set parameters.
     * 
     * @param papersize paper size.
     * @param mediatype media type.
     * @param borderlessprint borderless print setting.
     * @param colormode color mode.
     * @param duplexprint duplex print setting.
     * @param quality print quality.
     * @param inputbin input bin.
     * @param papergap paper gap.
     * @param loadmediatype loaded media type.
     * @param multitraytype multi-tray type.
     * @param multitraypos multi-tray position.
     * @param quality_detail print quality detail.
     * @param custom_papertype custom paper type.
     * @param print_purpose print purpose.
     * @param printcolormode_intent print color mode intent.
     * @param paper_orient paper orientation.
     * @param printarea_left printable area left value.
     * @param printarea_top printable area top value.
     * @param printarea_width printable area width.
     * @param printarea_height printable area height.
     * @param rollfit rollfit setting.
     * @param paper_save paper save setting.
     * @param grayscale_through_mode grayscale through mode.
     * @param rotate rotate setting.
     * @param fit_page fit page setting.
     * @param rendering_resolution rendering resolution.
     * @param papersize_custom_width custom paper size width.
     * @param papersize_custom_height custom paper size height.
     * @param imagecorrection image correction.
     * @param sharpness sharpness.
     * @param printscaling print scaling.
     * @param borderlessextension borderless extension.
     */
    public void set(int papersize, int mediatype, int borderlessprint, int colormode, int duplexprint, int quality,
            int inputbin, int papergap, int loadmediatype, int multitraytype, int multitraypos, int quality_detail,
            int custom_papertype, int print_purpose, int printcolormode_intent, int paper_orient, int printarea_left,
            int printarea_top, long printarea_width, long printarea_height, int rollfit, int paper_save,
            int grayscale_through_mode, int rotate, int fit_page, int rendering_resolution,
            long papersize_custom_width, long papersize_custom_height, int imagecorrection, int sharpness,
            int printscaling, int borderlessextension) {

        // Assignments follow the parameter list, which is ordered differently from the field
        // declarations. init() passes 32 positional values. Positions 17 and 18 are printarea_left
        // and printarea_top (Integer.MAX_VALUE). Positions 19–20 are printarea_width and
        // printarea_height, and 27–28 are papersize_custom_width and papersize_custom_height
        // (4294967295L each). All other positions are 65535. Inserting or reordering a parameter
        // shifts every later value.
        this.papersize = papersize;
        this.mediatype = mediatype;
        this.borderlessprint = borderlessprint;
        this.colormode = colormode;
        this.duplexprint = duplexprint;
        this.quality = quality;
        this.inputbin = inputbin;
        this.papergap = papergap;
        this.loadmediatype = loadmediatype;
        this.multitraytype = multitraytype;
        this.multitraypos = multitraypos;
        this.quality_detail = quality_detail;
        this.custom_papertype = custom_papertype;
        this.print_purpose = print_purpose;
        this.printcolormode_intent = printcolormode_intent;
        this.paper_orient = paper_orient;
        // The printable area offsets are int while its extent is long, so left and top cannot
        // exceed 2147483647 while width and height can.
        this.printarea_left = printarea_left;
        this.printarea_top = printarea_top;
        this.printarea_width = printarea_width;
        this.printarea_height = printarea_height;
        this.rollfit = rollfit;
        this.paper_save = paper_save;
        this.grayscale_through_mode = grayscale_through_mode;
        this.rotate = rotate;
        this.fit_page = fit_page;
        this.rendering_resolution = rendering_resolution;
        this.papersize_custom_width = papersize_custom_width;
        this.papersize_custom_height = papersize_custom_height;
        // The last four are stored as int; their getters return them widened to long.
        this.imagecorrection = imagecorrection;
        this.sharpness = sharpness;
        this.printscaling = printscaling;
        this.borderlessextension = borderlessextension;
    }

    /**
     * Set the borderless extension value.
     * 
     * @param borderlessextension borderless extension.
     */
    public void setBorderlessextension(int borderlessextension) {
        // Takes int while getBorderlessextension returns long; a value set here reads back as the
        // same number, sign included.
        this.borderlessextension = borderlessextension;
    }

    /**
     * Set the borderless print parameter.
     * 
     * @param borderlessprint borderless print setting.
     */
    public void setBorderlessprint(int borderlessprint) {
        // Setters store the argument as given with no range check; any int, including 65535, is
        // accepted.
        this.borderlessprint = borderlessprint;
    }

    /**
     * Set the color mode.
     * 
     * @param colormode color mode.
     */
    public void setColormode(int colormode) {
        this.colormode = colormode;
    }

    /**
     * Set the custom paper type available.
     * 
     * @param custom_papertype custom paper type.
     */
    public void setCustom_papertype(int custom_papertype) {
        this.custom_papertype = custom_papertype;
    }

    /**
     * Set the duplex print parameter.
     * 
     * @param duplexprint duplex print setting.
     */
    public void setDuplexprint(int duplexprint) {
        this.duplexprint = duplexprint;
    }

    /**
     * Set the fit page value.
     * 
     * @param fit_page fit page setting.
     */
    public void setFit_page(int fit_page) {
        this.fit_page = fit_page;
    }

    /**
     * Set the grayscale through mode.
     * 
     * @param grayscale_through_mode grayscale through mode.
     */
    public void setGrayscale_through_mode(int grayscale_through_mode) {
        this.grayscale_through_mode = grayscale_through_mode;
    }

    /**
     * Set image correction parameters.
     * 
     * @param imagecorrection image correction
     */
    public void setImagecorrection(int imagecorrection) {
        // Takes int while the getter returns long; the value reads back unchanged, sign included.
        this.imagecorrection = imagecorrection;
    }

    /**
     * Set the input bin.
     * 
     * @param inputbin input bin.
     */
    public void setInputbin(int inputbin) {
        this.inputbin = inputbin;
    }

    /**
     * Set the loaded media type.
     * 
     * @param loadmediatype loaded media type.
     */
    public void setLoadmediatype(int loadmediatype) {
        this.loadmediatype = loadmediatype;
    }

    /**
     * Set the type of paper.
     * 
     * @param mediatype media type.
     */
    public void setMediatype(int mediatype) {
        this.mediatype = mediatype;
    }

    /**
     * Set the position of the multi-tray.
     * 
     * @param multitraypos multi-tray position.
     */
    public void setMultitraypos(int multitraypos) {
        this.multitraypos = multitraypos;
    }

    /**
     * Set the multi-tray type.
     * 
     * @param multitraytype multi-tray type.
     */
    public void setMultitraytype(int multitraytype) {
        this.multitraytype = multitraytype;
    }

    /**
     * Set the paper orientation.
     * 
     * @param paper_orient paper orientation.
     */
    public void setPaper_orient(int paper_orient) {
        this.paper_orient = paper_orient;
    }

    /**
     * Set the paper save value.
     * 
     * @param paper_save paper save setting.
     */
    public void setPaper_save(int paper_save) {
        this.paper_save = paper_save;
    }

    /**
     * Set the paper gap.
     * 
     * @param papergap paper gap.
     */
    public void setPapergap(int papergap) {
        this.papergap = papergap;
    }

    /**
     * Set the paper size.
     * 
     * @param papersize paper size.
     */
    public void setPapersize(int papersize) {
        this.papersize = papersize;
    }

    /**
     * Set the height of the custom paper size.
     * 
     * @param papersize_custom_height height of the custom paper size.
     */
    public void setPapersize_custom_height(long papersize_custom_height) {
        // Any long is stored with no bound; a negative value or one above 4294967295 is kept as
        // given.
        this.papersize_custom_height = papersize_custom_height;
    }

    /**
     * Set the width in the custom paper size.
     * 
     * @param papersize_custom_width width of the custom paper size.
     */
    public void setPapersize_custom_width(long papersize_custom_width) {
        // Any long is stored with no bound check.
        this.papersize_custom_width = papersize_custom_width;
    }

    /**
     * Set the print purpose value.
     * 
     * @param print_purpose print purpose value.
     */
    public void setPrint_purpose(int print_purpose) {
        this.print_purpose = print_purpose;
    }

    /**
     * Set the printable area height.
     * 
     * @param printarea_height printable area height.
     */
    public void setPrintarea_height(long printarea_height) {
        // Any long is stored with no bound check.
        this.printarea_height = printarea_height;
    }

    /**
     * Set the printable area left value.
     * 
     * @param printarea_left printable area left value.
     */
    public void setPrintarea_left(int printarea_left) {
        this.printarea_left = printarea_left;
    }

    /**
     * Set the printable area top value.
     * 
     * @param printarea_top printable area top value.
     */
    public void setPrintarea_top(int printarea_top) {
        this.printarea_top = printarea_top;
    }

    /**
     * Set the printable area width.
     * 
     * @param printarea_width printable area width.
     */
    public void setPrintarea_width(long printarea_width) {
        // Any long is stored with no bound check.
        this.printarea_width = printarea_width;
    }

    /**
     * Set the print color mode intent.
     * 
     * @param printcolormode_intent print color mode intent.
     */
    public void setPrintcolormode_intent(int printcolormode_intent) {
        this.printcolormode_intent = printcolormode_intent;
    }

    /**
     * Set the print scaling.
     * 
     * @param printscaling print scaling.
     */
    public void setPrintscaling(int printscaling) {
        // Takes int while the getter returns long; the value reads back unchanged, sign included.
        this.printscaling = printscaling;
    }

    /**
     * Set the quality parameter.
     * 
     * @param quality print quality.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Set the print quality detail.
     * 
     * @param quality_detail print quality detail.
     */
    public void setQuality_detail(int quality_detail) {
        this.quality_detail = quality_detail;
    }

    /**
     * Set the rendering resolution.
     * 
     * @param rendering_resolution rendering resolution.
     */
    public void setRendering_resolution(int rendering_resolution) {
        this.rendering_resolution = rendering_resolution;
    }

    /**
     * Set the rollfit value.
     * 
     * @param rollfit rollfit setting.
     */
    public void setRollfit(int rollfit) {
        this.rollfit = rollfit;
    }

    /**
     * Set the rotate parameter.
     * 
     * @param rotate rotate setting.
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * Set the sharpness parameter.
     * 
     * @param sharpness sharpness.
     */
    public void setSharpness(int sharpness) {
        // Takes int while the getter returns long; the value reads back unchanged, sign included.
        this.sharpness = sharpness;
    }
}
