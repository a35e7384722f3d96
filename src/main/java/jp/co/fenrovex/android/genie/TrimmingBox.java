package jp.co.fenrovex.android.genie;

/**
 * The data class specified TrimmingBox when the information of the drawing area of a media.
 */
public class TrimmingBox {
    /** Maximum valid value of OffsetTrimmingBox.   */
    public static final double INT_MAX = 2147483647;

    /** The offsetTop information of the trimmingbox about the pixel. */
    public int offsetTop_;
    /** The offsetBottom information of the trimmingbox about the pixel. */
    public int offsetBottom_;
    /** The offsetLeft information of the trimmingbox about the pixel. */
    public int offsetLeft_;
    /** The offsetRight information of the trimmingbox about the pixel. */
    public int offsetRight_;

    /**
     * It is a public constructor that creates an instance of TrimmingBox.
     * @param offsetTop the offsetTop information of the trimmingbox about the pixel.
     * @param offsetBottom the offsetBottom information of the trimmingbox about the pixel.
     * @param offsetLeft the offsetLeft information of the trimmingbox about the pixel.
     * @param offsetRight the offsetRight information of the trimmingbox about the pixel.
     * @exception IllegalArgumentException OffsetTop or OffsetBottom or OffsetLeft or OffsetRight is Invalid.
     */
    public TrimmingBox(int offsetTop, int offsetBottom, int offsetLeft, int offsetRight) {
        // Each offset must be non-negative. The upper comparison is against a double equal to
        // Integer.MAX_VALUE, so no int exceeds it.
        if ((offsetTop < 0) || (offsetTop > INT_MAX)) {
            throw new IllegalArgumentException("Invalid offsetTop");
        }
        if ((offsetBottom < 0) || (offsetBottom > INT_MAX)) {
            throw new IllegalArgumentException("Invalid offsetBottom");
        }
        if ((offsetLeft < 0) || (offsetLeft > INT_MAX)) {
            throw new IllegalArgumentException("Invalid offsetLeft");
        }
        if ((offsetRight < 0) || (offsetRight > INT_MAX)) {
            throw new IllegalArgumentException("Invalid offsetRight");
        }

        // These are margins that PrintSize sums per axis. Top 10 plus bottom 10 gives a 20-pixel
        // height.
        offsetTop_ = offsetTop;
        offsetBottom_ = offsetBottom;
        offsetLeft_ = offsetLeft;
        offsetRight_ = offsetRight;

    }

    /**
     * Get the offsetBottom information about the pixel.
     * @return offsetBottom_ the offsetBottom information about the pixel.
     */
    public int getOffsetBottom() {
        return offsetBottom_;
    }

    /**
     * Get the offsetLeft information about the pixel.
     * @return offsetLeft_ the offsetLeft information about the pixel.
     */
    public int getOffsetLeft() {
        return offsetLeft_;
    }

    /**
     * Get the offsetRight information about the pixel.
     * @return offsetRight_ the offsetRight information about the pixel.
     */
    public int getOffsetRight() {
        return offsetRight_;
    }

    /**
     * Get the offsetTop information about the pixel.
     * @return offsetTop_ the offsetTop information about the pixel.
     */
    public int getOffsetTop() {
        return offsetTop_;
    }

}
