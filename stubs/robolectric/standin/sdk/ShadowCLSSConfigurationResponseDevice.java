package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponseDevice;

/**
 * Stand-in for the device configuration parser of sdk-core (GetConfiguration, service 1):
 * fields by name.
 */
@Implements(CLSSConfigurationResponseDevice.class)
public class ShadowCLSSConfigurationResponseDevice {
    @RealObject
    private CLSSConfigurationResponseDevice real;

    @Implementation
    protected int WrapperCLSSParseConfigurationResponseDevice(String xml) {
        Element root = ClssXml.parse(xml);
        if (ClssXml.intAttr(root, "operationID", 0) != 4 || ClssXml.intAttr(root, "serviceType", -1) != 1) {
            throw new IllegalArgumentException("not a device configuration");
        }
        ClssXml.fill(real, root);
        return 0;
    }
}
