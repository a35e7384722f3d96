package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

public class CNLFPrintareaSize {

    /**
     * Picture pixel's width x of print area
     */
    public long printAreaPixelWidth;

    /**
     * Picture pixel's height z of print area
     */
    public long printAreaPixelHeight;

    public CNLFPrintareaSize() {
        init();
    }

    /**
     * Both sizes start at 0xffffffffL, which is the positive value 4294967295 as a long.
     */
    public void init() {
        set(0xffffffffL,0xffffffffL);
    }

    public void set(long printAreaPixelWidth,long printAreaPixelHeight) {
        this.printAreaPixelWidth = printAreaPixelWidth;
        this.printAreaPixelHeight = printAreaPixelHeight;
    }
}
