package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseDevice;

/**
 * Stand-in for the device capability parser of sdk-core (GetCapability, service 1): fields by
 * name; &lt;services&gt; lists the services the device has.
 */
@Implements(CLSSCapabilityResponseDevice.class)
public class ShadowCLSSCapabilityResponseDevice {
    @RealObject
    private CLSSCapabilityResponseDevice real;

    @Implementation
    protected int WrapperCLSSParseCapabilityResponseDevice(String xml) {
        Element root = deviceCapability(xml);
        ClssXml.fill(real, root);
        return 0;
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponseDeviceHasService(String xml, int service) {
        int[] services = ClssXml.ints(deviceCapability(xml), "services");
        if (services != null) {
            for (int s : services) {
                if (s == service) {
                    return 2;
                }
            }
        }
        return 1;
    }

    static Element deviceCapability(String xml) {
        Element root = ClssXml.parse(xml);
        if (ClssXml.intAttr(root, "operationID", 0) != 2 || ClssXml.intAttr(root, "serviceType", -1) != 1) {
            throw new IllegalArgumentException("not a device capability");
        }
        return root;
    }
}
