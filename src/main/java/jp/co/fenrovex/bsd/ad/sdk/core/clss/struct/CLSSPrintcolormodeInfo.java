package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds one colour mode of the print capability.
 */
public class CLSSPrintcolormodeInfo {
    public int colormodeID;
    public int supportmultisides;
    public int[] mediaType;

    /**
     * Sets values to variables.
     */
    public void set(int colormodeID, int supportmultisides, int[] mediaType) {
        this.colormodeID = colormodeID;
        this.supportmultisides = supportmultisides;
        this.mediaType = mediaType;
    }
}
