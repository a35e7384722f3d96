package jp.co.fenrovex.android.genie;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data class specified RenderSettings when the information of the print format and the range of the page etc.
 */
public class RenderSettings {

    /** List of valid value of Dpi of PrintSize. */
    public static final List<Integer> validListDpiOfPrintSize_ = new ArrayList<Integer>(7) {
        {
            // Same values as PrintSize's list. Used only by the deprecated dpi constructors
            // through loadDpiOfPrintSize.
            add(72);
            add(80);
            add(96);
            add(150);
            add(300);
            add(600);
            add(1200);
        }
    };

    /** List of valid value of Banding.   */
    public static final List<Integer> validListBandHeight_ = new ArrayList<Integer>(
            5) {
        {
            // Allowed band heights. The default constructor takes index 1 (32), so reordering this
            // list changes the default.
            add(16);
            add(32);
            add(64);
            add(128);
            add(256);
        }
    };

    /** The print format information. */
    public GenieDefine.OutputFormat outputFormat_ = GenieDefine.OutputFormat.OUTPUT_JPEG_YCbCr_888;

    /** The dpi information of the print size.  Save PrintSize. */
    public int dpiOfPrintSize_;
    /** The range information of the page. */
    public String pageRange_;
    /** The banding information. */
    public int bandHeight_;
    /** The finishing information. */
    public Finishing finishing_;
    /** The print size information. */
    public PrintSize printSize_ = null;
    /** The quality factor [0 --- 100]. */
    public int jpegQuality_;

    /** Minimum valid value of JpegQuality. */
    public static final int JPEG_QUALITY_MIN = 0;
    /** Maximum valid value of JpegQuality. */
    public static final int JPEG_QUALITY_MAX = 100;
    /** Default-value of JpegQuality. */
    public static final int JPEG_QUALITY_DEFAULT = 90;


    /**
     * It is a public constructor that creates an instance of RenderSettings.
     */
    public RenderSettings() {
        // outputFormat_ keeps its field initializer (JPEG YCbCr 888), because no constructor path
        // resets it here.
        dpiOfPrintSize_ = 0;
        pageRange_ = null;
        // Default band height is 32, kept for non-raw formats, where the band argument is ignored.
        bandHeight_ = RenderSettings.validListBandHeight_.get(1);
        finishing_ = null;
        printSize_ = null;
        jpegQuality_ = JPEG_QUALITY_DEFAULT;
    }

    /**
     * It is a public constructor (for Compatibility) that creates an instance of RenderSettings.
     * This is the DEPRECATED function.
     * @param dpiOfPrintSize the dpi information of the print size.
     * @param pageRange the range information of the page date.
     * @exception IllegalArgumentException Invalid DpiOfPrintSize or PageRange.
     */
    @Deprecated
    public RenderSettings(int dpiOfPrintSize, String pageRange) {
        this();
        loadDpiOfPrintSize(dpiOfPrintSize);
        loadPageRange(pageRange);
    }

    /**
     * It is a public constructor (for Compatibility) that creates an instance of RenderSettings.
     * This is the DEPRECATED function.
     * @param outputFormat the print format information.
     * @param dpiOfPrintSize the dpi information of the print size.
     * @param pageRange the range information of the page date.
     * @param bandHeight the banding information. (used only for raw output formats.)
     * @exception IllegalArgumentException Invalid OutputFormat or DpiOfPrintSize or PageRange or BandHeight.
     */
    @Deprecated
    public RenderSettings(GenieDefine.OutputFormat outputFormat, int dpiOfPrintSize, String pageRange, int bandHeight) {
        this();
        // Load order decides which IllegalArgumentException surfaces when several arguments are
        // bad: format, then dpi, then page range, then band.
        loadOutputFormat(outputFormat);
        loadDpiOfPrintSize(dpiOfPrintSize);
        loadPageRange(pageRange);

        // Band height is validated and stored only for raw formats. For other formats any value,
        // even an invalid one, is ignored and 32 remains.
        if (GenieDefine.isOutputRaw(outputFormat))
            loadBandHeight(bandHeight);
    }

    /**
     * It is a public constructor (for Compatibility) that creates an instance of RenderSettings.
     * This is the DEPRECATED function.
     * @param outputFormat the print format information.
     * @param dpiOfPrintSize the dpi information of the print size.
     * @param pageRange the range information of the page date.
     * @param bandHeight the banding information. (used only for raw output formats.)
     * @param finishing the finishing information.
     * @exception IllegalArgumentException Invalid OutputFormat or DpiOfPrintSize or PageRange or BandHeight or Finishing.
     */
    @Deprecated
    public RenderSettings(GenieDefine.OutputFormat outputFormat, int dpiOfPrintSize, String pageRange, int bandHeight, Finishing finishing) {
        // Only constructors taking a Finishing set finishing_; a null one is rejected. All others
        // leave it null.
        this(outputFormat, dpiOfPrintSize, pageRange, bandHeight);

        loadFinishing(finishing);
    }

    /**
     * It is a public constructor that creates an instance of RenderSettings.
     * @param outputFormat the print format information.
     * @param printSize the print size information.
     * @param pageRange the range information of the page date.
     * @param bandHeight the banding information. (used only for raw output formats.)
     * @exception IllegalArgumentException Invalid OutputFormat or PrintSize or PageRange or BandHeight.
     */
    public RenderSettings(GenieDefine.OutputFormat outputFormat, PrintSize printSize, String pageRange, int bandHeight) {
        this();
        loadOutputFormat(outputFormat);
        // The dpi is copied from the PrintSize and may be 0 when that PrintSize was built without
        // one.
        loadPrintSize(printSize);
        loadPageRange(pageRange);

        if (GenieDefine.isOutputRaw(outputFormat))
            loadBandHeight(bandHeight);
    }

    /**
     * It is a public constructor that creates an instance of RenderSettings.
     * @param outputFormat the print format information.
     * @param printSize the print size information.
     * @param pageRange the range information of the page date.
     * @param bandHeight the banding information. (used only for raw output formats.)
     * @param finishing the finishing information.
     * @exception IllegalArgumentException Invalid OutputFormat or PrintSize or PageRange or BandHeight or Finishing.
     */
    public RenderSettings(GenieDefine.OutputFormat outputFormat, PrintSize printSize, String pageRange, int bandHeight, Finishing finishing) {
        this(outputFormat, printSize, pageRange, bandHeight);

        loadFinishing(finishing);
    }

    /**
     * It is a public constructor that creates an instance of RenderSettings.
     * @param printSize the print size information.
     * @param pageRange the range information of the page date.
     * @exception IllegalArgumentException Invalid PrintSize or PageRange.
     */
    public RenderSettings(PrintSize printSize, String pageRange) {
        this();
        loadPrintSize(printSize);
        loadPageRange(pageRange);
    }

    /**
     * It is a public constructor that creates an instance of RenderSettings with a jpeg quality.
     * @param printSize the print size information.
     * @param pageRange the range information of the page date.
     * @param jpegQuality the compressed rate value.
     * @exception IllegalArgumentException Invalid PrintSize or PageRange or JpegQuality.
     */
    public RenderSettings(PrintSize printSize, String pageRange, int jpegQuality) {
        this(printSize, pageRange);

        // Quality is checked last, after print size and page range.
        loadJpegQuality(jpegQuality);
    }

    /**
     * It is a public constructor that creates an instance of RenderSettings.
     * @param outputFormat the print format information.
     * @param printSize the print size information.
     * @param pageRange the range information of the page date.
     * @param bandHeight the banding information. (used only for raw output formats.)
     * @param jpegQuality the compressed rate value.
     * @exception IllegalArgumentException Invalid OutputFormat or PrintSize or PageRange or BandHeight or jpegQuality.
     */
    public RenderSettings(GenieDefine.OutputFormat outputFormat, PrintSize printSize, String pageRange, int bandHeight, int jpegQuality) {
        this(outputFormat, printSize, pageRange, bandHeight);
        loadJpegQuality(jpegQuality);
    }

    /**
     * It is a public constructor that creates an instance of RenderSettings.
     * @param outputFormat the print format information.
     * @param printSize the print size information.
     * @param pageRange the range information of the page date.
     * @param bandHeight the banding information. (used only for raw output formats.)
     * @param finishing the finishing information.
     * @param jpegQuality the compressed rate value.
     * @exception IllegalArgumentException Invalid OutputFormat or PrintSize or PageRange or BandHeight or jpegQuality or Finishing.
     */
    public RenderSettings(GenieDefine.OutputFormat outputFormat, PrintSize printSize, String pageRange, int bandHeight, Finishing finishing, int jpegQuality) {
        this(outputFormat, printSize, pageRange, bandHeight, jpegQuality);
        loadFinishing(finishing);
    }

    /**
     * Load and Check the banding information.
     * @param bandHeight the banding information.
     * @exception IllegalArgumentException Invalid BandHeight.
     */
    private void loadBandHeight(int bandHeight) {
        if (!validListBandHeight_.contains(bandHeight))
            throw new IllegalArgumentException("Invalid band height");

        bandHeight_ = bandHeight;
    }

    /**
     * Load dpi information.
     * @param dpiOfPrintSize the dpi information of the print size.
     * @exception IllegalArgumentException Invalid dpi of print size.
     */
    private void loadDpiOfPrintSize(int dpiOfPrintSize) {
        if (!validListDpiOfPrintSize_.contains(dpiOfPrintSize)) {
            throw new IllegalArgumentException("Invalid dpi of print size");
        }

        dpiOfPrintSize_ = dpiOfPrintSize;
    }

    /**
     * Load and Check the finishing information.
     * @param finishing the finishing information.
     * @exception IllegalArgumentException Invalid Finishing.
     */
    private void loadFinishing(Finishing finishing) {
        if (finishing == null)
            throw new IllegalArgumentException("Invalid finishing");
        finishing_ = finishing;
    }

    /**
     * Load and Check the jpeg quality.
     * @param jpegQuality the compressed rate value.
     * @exception IllegalArgumentException Invalid JpegQuality.
     */
    private void loadJpegQuality(int jpegQuality) {
        // Inclusive range: 0 and 100 are both accepted.
        if (jpegQuality < JPEG_QUALITY_MIN || jpegQuality > JPEG_QUALITY_MAX) {
            throw new IllegalArgumentException("Invalid jpeg quality");
        }
        jpegQuality_ = jpegQuality;
    }

    /**
     * Load output format information.
     * @param outputFormat the print format information.
     * @exception IllegalArgumentException Invalid OutputFormat.
     */
    private void loadOutputFormat(GenieDefine.OutputFormat outputFormat) {
        if (outputFormat == null) {
            throw new IllegalArgumentException("Invalid output format");
        }
        // Null and raw gray 8 are rejected; every other format is accepted.
        if (outputFormat == GenieDefine.OutputFormat.OUTPUT_RAW_GRAY_8) {
            throw new IllegalArgumentException("Invalid output format");
        }

        outputFormat_ = outputFormat;
    }

    /**
     * Load and Check the range information of the page.
     * @param pageRange the range information of the page data.
     * @exception IllegalArgumentException Invalid PageRange.
     */
    private void loadPageRange(String pageRange) {
        // Null or "" is stored as is. Otherwise pieces "a" or "a-b" are comma-separated with no
        // spaces. Each start must exceed the previous piece's last page, and each end must be at
        // least its start. Because the comparison starts at 0, page 0 is rejected. "1-3,5,7-9"
        // passes; "1-3,3", "3,2", "5-2" and "0" fail.
        int curr_page = 0;
        int next_page = 0;
        boolean isColon = false;

        if (pageRange != null && !pageRange.equals("")) {
            // The anchors make the whole string match, so the second scan below never meets stray
            // characters.
            Pattern p = Pattern.compile("^(\\d+)(-(\\d+))?(,(\\d+)(-(\\d+))?)*$");
            Matcher m = p.matcher(pageRange);

            if (!m.find())
                throw new IllegalArgumentException("Invalid page range");

            Pattern p2 = Pattern.compile("(\\d+)(-(\\d+))?");
            Matcher m2 = p2.matcher(pageRange);

            while (m2.find()) {
                try {
                    // A digit run too long for an int throws NumberFormatException, reported as an
                    // invalid range.
                    curr_page = Integer.valueOf(m2.group(1)).intValue();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid page range");
                }

                // next_page holds the previous piece's end (or its single page), so ranges must
                // ascend without overlap.
                if (curr_page <= next_page)
                    throw new IllegalArgumentException("Invalid page range");
                next_page = curr_page;

                // Group 3 is present only for an "a-b" piece.
                isColon = (m2.group(3) != null);
                if (isColon) {
                    try {
                        next_page = Integer.valueOf(m2.group(3)).intValue();
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Invalid page range");
                    }

                    // An equal end is allowed, so "4-4" is a valid single page.
                    if (curr_page > next_page)
                        throw new IllegalArgumentException("Invalid page range");
                }
            }
        }
        // The original string is stored, not a normalized form.
        pageRange_ = pageRange;
    }

    /**
     * Load print size information.
     * @param print_size the print size information.
     * @exception IllegalArgumentException Invalid PrintSize.
     */
    private void loadPrintSize(PrintSize print_size) {
        if (print_size == null) {
            throw new IllegalArgumentException("Invalid print size");
        }

        printSize_ = print_size;

        // Mirrors the PrintSize dpi so getDpiOfPrintSize works for callers of either constructor
        // style.
        dpiOfPrintSize_ = print_size.getDpiOfPrintSize(); //save dpi(->for compatibility)
    }

    /**
     * Get bandHeight information.
     * @return bandHeight_ the banding information.
     */
    public int getBandWidth() {
        // Returns the band height despite the method's name.
        return bandHeight_;
    }

    /**
     * Get dpiOfPrintSize information.
     * @return dpiOfPrintSize_ the dpi information of the print size.
     */
    public int getDpiOfPrintSize() {
        return dpiOfPrintSize_;
    }

    /**
     * Get finishing information.
     * @return finishing_ the finishing information.
     */
    public Finishing getFinishing() {
        return finishing_;
    }

    /**
     * Get jpegQuality information.
     * @return jpegQuality_ the compressed rate value.
     */
    public int getJpegQuality() {
        return jpegQuality_;
    }

    /**
     * Get outputFormat information.
     * @return outputFormat_ the print format information.
     */
    public GenieDefine.OutputFormat getOutputFormat() {
        return outputFormat_;
    }

    /**
     * Get pageRange information.
     * @return pageRange_ the range information of the page data.
     */
    public String getPageRange() {
        return pageRange_;
    }

    /**
     * Get printSize information.
     * @return printSize_ the print size information.
     */
    public PrintSize getPrintSize() {
        return printSize_;
    }
}
