package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponsePrint;

/**
 * Stand-in for the print configuration parser of sdk-core (GetConfiguration, service 0): the
 * print settings by field name; the settings of a request (SetConfiguration) override them.
 */
@Implements(CLSSConfigurationResponsePrint.class)
public class ShadowCLSSConfigurationResponsePrint {
    @RealObject
    private CLSSConfigurationResponsePrint real;

    @Implementation
    protected int WrapperCLSSParseConfigurationResponsePrint(String responseXml, String requestXml, int pageCount) {
        Element root = ClssXml.parse(responseXml);
        if (ClssXml.intAttr(root, "operationID", 0) != 4 || ClssXml.intAttr(root, "serviceType", -1) != 0) {
            throw new IllegalArgumentException("not a print configuration");
        }
        real.init();
        ClssXml.fill(real, root);
        if (requestXml != null) {
            Element settings = ClssXml.child(ClssXml.parse(requestXml), "settings");
            if (settings != null) {
                ClssXml.fill(real, settings);
            }
        }
        return 0;
    }
}
