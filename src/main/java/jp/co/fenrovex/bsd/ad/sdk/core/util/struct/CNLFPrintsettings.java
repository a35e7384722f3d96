package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

public class CNLFPrintsettings {

    /**
     *image pixel's width
     */
    public long imagePixelWidth;

    /**
     * Image pixel's height
     */
    public long imagePixelHeight;

    /**
     *The printer paper size sending information
     */
    public int paperSizeType;

    /**
     * Paper size to print
     */
    public int paperSize;

    /**
     * Borderless possible or not
     */
    public int borderless;

    /**
     * margin size
     */
    public long maxMargin;

    /**
     * Information of print density
     */
    public long dpi;

    /**
     * Set size of rollps paper
     */
    public long rollPaperWidth;

    /**
     * Inputbin information
     */
    public int inputbinType;

    /**
     * Flag do not change paper orientation
     */
    public int rotateManual;

    /**
     * Auto rotate
     */
    public boolean autoRotateSet;

    /**
     * Custom paper size height minimum
     */
    public long customPaperHeightMin;

    /**
     * Custom paper size height maximum
     */
    public long customPaperHeightMax;

    /**
     * Custom paper size width minimum
     */
    public long customPaperWidthMin;

    /**
     * Custom paper size wight maximum
     */
    public long customPaperWidthMax;

    public CNLFPrintsettings() {
        init();
    }

    public void init() {
        // The long fields start at 0xffffffffL and the int fields at 0xffff. paperSizeType starts
        // at MAX (4), one past the last real type. inputbinType starts at NONE and autoRotateSet
        // at false.
        long init_long = 0xffffffffL;
        set(init_long,init_long,CNLF_Define.CNLF_PAPERSIZE_TYPE_MAX,0xffff,
                0xffff,init_long,init_long,
                init_long,CNLF_Define.CNLF_INPUTBIN_TYPE_NONE,0xffff,
                false,init_long,init_long,
                init_long,init_long);
    }

    /**
     * The fifteen arguments are positional and follow the field order. Several long arguments sit
     * next to each other, so a swapped pair still compiles.
     */
    public void set(long imagePixelWidth,long imagePixelHeight,int paperSizeType,int paperSize,
            int borderless,long maxMargin,long dpi,
            long rollPaperWidth,int inputbinType,int rotateManual,
            boolean autoRotateSet,long customPaperHeightMin,long customPaperHeightMax,
            long customPaperWidthMin,long customPaperWidthMax) {
        this.imagePixelWidth = imagePixelWidth;
        this.imagePixelHeight = imagePixelHeight;
        this.paperSizeType = paperSizeType;
        this.paperSize = paperSize;
        this.borderless = borderless;
        this.maxMargin = maxMargin;
        this.dpi = dpi;
        this.rollPaperWidth = rollPaperWidth;
        this.inputbinType = inputbinType;
        this.rotateManual = rotateManual;
        this.autoRotateSet = autoRotateSet;
        this.customPaperHeightMin = customPaperHeightMin;
        this.customPaperHeightMax = customPaperHeightMax;
        this.customPaperWidthMin = customPaperWidthMin;
        this.customPaperWidthMax = customPaperWidthMax;

    }
}
