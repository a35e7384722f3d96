package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds one entry of the status detail list.
 */
public class CLSSStatusDetailListInfo {
    public String itemId;
    public int severity;
    public String summary;
    public String errorCode;
}
