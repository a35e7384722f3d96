package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the print status of the CLSS device (GetStatus, service 0).
 */
public class CLSSStatusPrintInfo extends CLSSStatusInfo {
    /** Job ID of the current job, or of the job whose uuid was asked for; null when none. */
    public String jobID;
    /** Impressions printed so far in the job. */
    public int complete_impression;

    public String[] inkinfo_model;
    public String[] inkinfo_color;
    public int[] inkinfo_inkstatus;
    public int[] inkinfo_level;
    public int[] inkinfo_order;

    public int batteryInfo_level;
    public int[] batteryInfo_status;

    /** Status detail list, one entry a slot up to listNum. */
    public int listNum;
    public String[] itemId;
    public int[] severity;
    public String[] summary;
    public String[] errorCode;

    /** Input bins: bin, loaded paper size and type, paper width, whether the media was confirmed. */
    public int[] bininfo_number;
    public int[] bininfo_papersizeID;
    public int[] bininfo_papertypeID;
    public long[] bininfo_current_papersize_width;
    public int[] confirm_media;

    /**
     * Resets all parameters to their default values.
     */
    @Override
    public void init() {
        super.init();
        jobID = null;
        complete_impression = 0;
        inkinfo_model = null;
        inkinfo_color = null;
        inkinfo_inkstatus = null;
        inkinfo_level = null;
        inkinfo_order = null;
        batteryInfo_level = -1;
        batteryInfo_status = null;
        listNum = 0;
        itemId = null;
        severity = null;
        summary = null;
        errorCode = null;
        bininfo_number = null;
        bininfo_papersizeID = null;
        bininfo_papertypeID = null;
        bininfo_current_papersize_width = null;
        confirm_media = null;
    }
}
