package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the parameters of a SetConfiguration sent outside a job: the guided setup
 * content the printer shall show.
 */
public class CLSSSetConfigurationWithoutStartJobParam {
    public String contentID;
    public String contentName;
    public String contentDescription;

    public CLSSSetConfigurationWithoutStartJobParam(String contentID, String contentName, String contentDescription) {
        this.contentID = contentID;
        this.contentName = contentName;
        this.contentDescription = contentDescription;
    }
}
