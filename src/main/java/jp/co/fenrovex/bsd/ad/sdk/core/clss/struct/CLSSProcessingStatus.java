package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the progress of a processing the device reports during setup.
 */
public class CLSSProcessingStatus {
    public int processingTotal;
    /** Remaining amount, in seconds. */
    public int processingRemain;

    public int getProcessingTotal() {
        return processingTotal;
    }

    public int getProcessingRemain() {
        return processingRemain;
    }
}
