/*
 * Holds a paper size, a margin and a dpi for fixed-size printing. The constructor creates the
 * margin before calling init, because init writes into it. init sets every field to an all-ones
 * sentinel.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

/**
 *
 * Print output information
 */
public class CNLFFixedSizePrintInformation {

    /**
     *Paper Size
     */
    public int paperSize;

    /**
     *margin information
     */
    public CNLFMargin margin;

    /**
     *Print Density
     */
    public long dpi;

    public CNLFFixedSizePrintInformation() {
        margin = new CNLFMargin();
        init();
    }

    public void init() {
        paperSize = 0xffff;
        margin.leftMargin = 0xffff;
        margin.rightMargin = 0xffff;
        margin.topMargin = 0xffff;
        margin.bottomMargin = 0xffff;
        dpi = 0xffffffffL;
    }

    /**
     * Copies the four margin values into the margin this object already owns, so the caller's
     * margin object is not kept.
     */
    public void set(int paperSize, CNLFMargin margin, long dpi) {
        this.paperSize = paperSize;
        this.margin.leftMargin = margin.leftMargin;
        this.margin.rightMargin = margin.rightMargin;
        this.margin.topMargin = margin.topMargin;
        this.margin.bottomMargin = margin.bottomMargin;
        this.dpi = dpi;
    }
}
