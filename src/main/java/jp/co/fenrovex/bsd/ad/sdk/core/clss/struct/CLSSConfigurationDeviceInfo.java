package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the CLSS device configuration (GetConfiguration / SetConfiguration, service 1).
 * 65535 means "not set": SetConfiguration leaves such a value out.
 */
public class CLSSConfigurationDeviceInfo {
    public int pli_agreement;
    public int webservice_agreement;
    public int questionnaire_state;

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        pli_agreement = 65535;
        webservice_agreement = 65535;
        questionnaire_state = 65535;
    }
}
