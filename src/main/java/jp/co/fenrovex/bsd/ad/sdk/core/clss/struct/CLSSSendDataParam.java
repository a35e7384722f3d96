package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the print data parameters.
 */
public class CLSSSendDataParam {
    /**
     * jobID starts as null from the constructor, and no setter checks it, so code reading it must
     * allow for null.
     */
    public String jobID;
    public int format;
    /**
     * dataSize, dataWidth and dataLength are long so the constructor's 4294967295, above
     * Integer.MAX_VALUE, fits. format and isContinue start at 65535.
     */
    public long dataSize;
    public long dataWidth;
    public long dataLength;
    public int isContinue;

    /**
     * Creates the parameters initialised to their default values.
     */
    public CLSSSendDataParam() {
        set(null, 65535, 4294967295L, 4294967295L, 4294967295L, 65535);
    }

    /**
     * Set the parameters.
     * 
     * @param jobID Job ID.
     * @param format Data format.
     * @param dataSize Data size.
     * @param dataWidth Page width.
     * @param dataLength Page length.
     * @param isContinue Continuation flag.
     */
    public void set(String jobID, int format, long dataSize, long dataWidth, long dataLength, int isContinue) {
        this.jobID = jobID;
        this.format = format;
        this.dataSize = dataSize;
        this.dataWidth = dataWidth;
        this.dataLength = dataLength;
        this.isContinue = isContinue;
    }

    /**
     * Set the dataLength parameter.
     * 
     * @param dataLength Data length.
     */
    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    /**
     * Set the dataSize parameter.
     * 
     * @param dataSize Size of the data to be sent.
     */
    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    /**
     * Set the dataWidth parameter.
     * 
     * @param dataWidth Page width.
     */
    public void setDataWidth(long dataWidth) {
        this.dataWidth = dataWidth;
    }

    /**
     * Set the format parameters.
     * 
     * @param format Data format.
     */
    public void setFormat(int format) {
        this.format = format;
    }

    /**
     * Set the isContinue parameter.
     * 
     * @param isContinue Continuation flag.
     */
    public void setIsContinue(int isContinue) {
        this.isContinue = isContinue;
    }

    /**
     * Set the jobID parameter.
     * 
     * @param jobID Job ID.
     */
    public void setJobID(String jobID) {
        this.jobID = jobID;
    }
}
