package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the SendData formats the printer accepts (2 = supported).
 */
public class CLSSSendDataCapabilityInfo {
    public int jpeg = 65535;
    public int jpegpage = 65535;
    public int raw = 65535;
}
