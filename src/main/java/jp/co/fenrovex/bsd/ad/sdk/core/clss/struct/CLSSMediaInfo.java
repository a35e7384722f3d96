package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds one media type of the print capability.
 */
public class CLSSMediaInfo {
    public int papertypeID;
    public boolean speedupTransfer;
    public boolean paperGap;
    public int[] inputBinList;
    public int[] paperGapList;

    public boolean borderprintAvailable;
    public boolean borderlessprintAvailable;
    /** Colour modes and duplex settings this media takes. */
    public int[] colormodeID;
    public int[] duplexID;

    /**
     * Sets values to variables.
     */
    public void set(int papertypeID, boolean speedupTransfer, boolean paperGap, int[] inputBinList,
            int[] paperGapList) {
        this.papertypeID = papertypeID;
        this.speedupTransfer = speedupTransfer;
        this.paperGap = paperGap;
        this.inputBinList = inputBinList;
        this.paperGapList = paperGapList;
    }
}
