package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the paper size that corresponds to a size on another input bin.
 */
public class CLSSCorrespondPaperSize {
    /** Paper size ID. */
    public int id;
    public boolean isPortrait;
    /** Width and height in 1/100 mm. */
    public int width;
    public int height;
}
