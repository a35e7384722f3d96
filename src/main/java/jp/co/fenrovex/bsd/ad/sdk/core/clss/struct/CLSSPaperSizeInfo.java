package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds one paper size of the print capability. Lengths are in 1/100 mm; a printable
 * width or length of 0 means the size can't be printed that way.
 */
public class CLSSPaperSizeInfo {
    public int papersizeID;
    public int width;
    public int height;
    public int printableTop;
    public int printableLeft;
    public int printableBottom;
    public int printableRight;
    public int[] sizeExtension;
    public int[] paper_side_direction;
    public int[] mediaType;
    public int[] printableRange;

    public int borderprintWidth;
    public int borderprintLength;
    public int borderlessprintWidth;
    public int borderlessprintLength;
    public int duplexprintWidth;
    public int duplexprintLength;
    /** Margins top, left, bottom, right for bordered and for duplex printing. */
    public int[] marginBorder = new int[4];
    public int[] marginDuplex = new int[4];
    /** Positions in the input bin list that take this size. */
    public int[] availableinputbin;

    public int[] getAvailableinputbin() {
        return availableinputbin;
    }

    /**
     * Sets values to variables.
     */
    public void set(int papersizeID, int width, int height, int printableTop, int printableLeft,
            int printableBottom, int printableRight, int[] sizeExtension, int[] paper_side_direction,
            int[] mediaType, int[] printableRange) {
        this.papersizeID = papersizeID;
        this.width = width;
        this.height = height;
        this.printableTop = printableTop;
        this.printableLeft = printableLeft;
        this.printableBottom = printableBottom;
        this.printableRight = printableRight;
        this.sizeExtension = sizeExtension;
        this.paper_side_direction = paper_side_direction;
        this.mediaType = mediaType;
        this.printableRange = printableRange;
    }
}
