package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds one input bin of the print capability: inputbinid is the setting value,
 * inputbin the bin number the print status reports.
 */
public class CLSSInputbinInfo {
    public int inputbinid;
    public int inputbin;
    public int media;
    public int priority;
    public long[] loadableIds;
    public long[] unloadableIds;
    public int[] defaultMedia;
    public long[] mediaThickness;
    public long[] paperGap;
    /** Borderless margins top, left, bottom, right; 0 when the bin can't print borderless. */
    public int[] margin_borderless = new int[4];
    public long[] papersize_custom_width;
    public long[] papersize_custom_height;

    public int getInputbinid() {
        return inputbinid;
    }

    public int getInputbin() {
        return inputbin;
    }

    public int[] getMargin_borderless() {
        return margin_borderless;
    }

    public long[] getPapersize_custom_width() {
        return papersize_custom_width;
    }

    public long[] getPapersize_custom_height() {
        return papersize_custom_height;
    }

    /**
     * Sets values to variables.
     */
    public void set(int inputbinid, int media, int priority, long[] loadableIds, long[] unloadableIds,
            int[] defaultMedia, long[] mediaThickness, long[] paperGap) {
        this.inputbinid = inputbinid;
        this.media = media;
        this.priority = priority;
        this.loadableIds = loadableIds;
        this.unloadableIds = unloadableIds;
        this.defaultMedia = defaultMedia;
        this.mediaThickness = mediaThickness;
        this.paperGap = paperGap;
    }
}
