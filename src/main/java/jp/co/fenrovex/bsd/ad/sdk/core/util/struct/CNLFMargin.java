/*
 * Holds four margins as longs, and init sets each one to the 32-bit all-ones sentinel 0xffffffff.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

public class CNLFMargin {

    /**
     * Top Margin
     */
    public long topMargin;

    /**
     * Bottom Margin
     */
    public long bottomMargin;

    /**
     * Right Margin
     */
    public long rightMargin;

    /**
     * Left Margin
     */
    public long leftMargin;

    public CNLFMargin() {
        init();
    }

    public void init() {
        set(0xffffffffL,0xffffffffL,0xffffffffL,0xffffffffL);
    }

    /**
     * Parameter order is top, bottom, right, left. All four are long, so swapped arguments still
     * compile.
     */
    public void set(long topMargin, long bottomMargin, long rightMargin, long leftMargin) {
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.rightMargin = rightMargin;
        this.leftMargin = leftMargin;
    }
}
