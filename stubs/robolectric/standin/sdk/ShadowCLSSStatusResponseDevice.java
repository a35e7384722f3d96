package standin.sdk;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSDeviceInkInfo;

/**
 * Stand-in for the device status parser of sdk-core (GetStatus, service 1): the addresses by
 * field name, &lt;eid url_id url redirect_url/&gt; and &lt;setup mainStatus currentSupportCode
 * processingTotal processingRemain&gt;&lt;ink color status order/&gt;&lt;/setup&gt;.
 */
@Implements(CLSSStatusResponseDevice.class)
public class ShadowCLSSStatusResponseDevice {
    @RealObject
    private CLSSStatusResponseDevice real;

    @Implementation
    protected int WrapperCLSSParseStatusResponseDevice(String xml) {
        Element root = ClssXml.parse(xml);
        if (ClssXml.intAttr(root, "operationID", 0) != 14 || ClssXml.intAttr(root, "serviceType", -1) != 1) {
            throw new IllegalArgumentException("not a device status");
        }
        ClssXml.fill(real, root);
        Element eid = ClssXml.child(root, "eid");
        if (eid != null) {
            ClssXml.fill(real.eidInfo, eid);
        }
        Element setup = ClssXml.child(root, "setup");
        if (setup != null) {
            real.setupInfo.rootTag = true;
            ClssXml.fill(real.setupInfo, setup);
            ClssXml.fill(real.setupInfo.processingStatus, setup);
            List<Element> inks = ClssXml.children(setup, "ink");
            real.setupInfo.deviceInkInfo = new CLSSDeviceInkInfo[inks.size()];
            for (int i = 0; i < inks.size(); i++) {
                Element e = inks.get(i);
                real.setupInfo.deviceInkInfo[i] = new CLSSDeviceInkInfo(e.getAttribute("color"),
                        e.getAttribute("status"), ClssXml.intAttr(e, "order", i + 1));
            }
        }
        return 0;
    }
}
