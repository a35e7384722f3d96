package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseEis;

/**
 * Stand-in for the EIS capability query of sdk-core (GetCapability, service 10): whether
 * &lt;services&gt; lists the service.
 */
@Implements(CLSSCapabilityResponseEis.class)
public class ShadowCLSSCapabilityResponseEis {

    @Implementation
    protected boolean WrapperParseCapabilityResponseEisHasService(String xml, int service) {
        Element root;
        try {
            root = ClssXml.parse(xml);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int[] services = ClssXml.ints(root, "services");
        if (services != null) {
            for (int s : services) {
                if (s == service) {
                    return true;
                }
            }
        }
        return false;
    }
}
