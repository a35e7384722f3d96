/*
 * Holds a page layout: the paper size, custom paper dimensions, the print area's position and
 * size, and the on/off flags for fit, rotate, roll fit and orientation. The constructor calls
 * init, which fills every field with a sentinel value through set.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

/**
 * Print layout information
 */
public class CNLFLayoutInformation {

    /**
     * Paper Size
     */
    public int paperSize;

    /**
     * Custom Paper Width
     */
    public long customPaperWidth;

    /**
     * Custom Paper Height
     */
    public long customPaperHeight;

    /**
     *Print area left
     */
    public int printAreaLeft;

    /**
     *Print area top
     */
    public int printAreaTop;

    /**
     *Print area width
     */
    public long printAreaWidth;

    /**
     *Print area height
     */
    public long printAreaHeight;

    /**
     *Zoom image(on/off)
     */
    public int fitpage;

    /**
     *Rotate image(on/off)
     */
    public int rotate;

    /**
     *Cut on/off
     */
    public int rollfit;

    /**
     *Paper orientation
     */
    public int paperOrient;

    public CNLFLayoutInformation() {
        init();
    }

    public void init() {
        // There are three sentinels, chosen by field width. 0xffff goes to paperSize and the four
        // flag fields. 0x7fffffff, the largest int, goes to all four print-area fields, and it is
        // widened for the long width and height. 0xffffffff, held in a long, goes to the custom
        // width and height.
        int init_int_2byte = 0xffff;
        int init_int_4byte = 0x7fffffff;
        long init_long = 0xffffffffL;
        set(init_int_2byte,init_long,init_long,init_int_4byte,
                init_int_4byte,init_int_4byte,init_int_4byte,
                init_int_2byte,init_int_2byte,init_int_2byte,
                init_int_2byte);
    }

    /**
     * Parameters come in the same order as the field declarations. Each one is assigned directly,
     * with no range check.
     */
    public void set(int paperSize,long customPaperWidth,long customPaperHeight,
            int printAreaLeft,int printAreaTop,long printAreaWidth,
            long printAreaHeight,int fitpage,int rotate,
            int rollfit,int paperOrient) {
        this.paperSize = paperSize;
        this.customPaperWidth = customPaperWidth;
        this.customPaperHeight = customPaperHeight;
        this.printAreaLeft = printAreaLeft;
        this.printAreaTop = printAreaTop;
        this.printAreaWidth = printAreaWidth;
        this.printAreaHeight = printAreaHeight;
        this.fitpage = fitpage;
        this.rotate = rotate;
        this.rollfit = rollfit;
        this.paperOrient = paperOrient;
    }
}
