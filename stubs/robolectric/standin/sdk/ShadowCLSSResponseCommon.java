package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;

/**
 * Stand-in for the common response parser of sdk-core: fills operationID, serviceType, response,
 * responseDetail, jobID, ijoperationID and ijresponse from a response in the layout of
 * {@link ClssXml}.
 */
@Implements(CLSSResponseCommon.class)
public class ShadowCLSSResponseCommon {
    @RealObject
    private CLSSResponseCommon real;

    @Implementation
    protected int WrapperCLSSParseResponseCommon(String xml) {
        Element root = ClssXml.parse(xml);
        if (!root.getNodeName().equals("res")) {
            return -1;
        }
        real.operationID = ClssXml.intAttr(root, "operationID", 65535);
        real.serviceType = ClssXml.intAttr(root, "serviceType", 65535);
        real.response = ClssXml.intAttr(root, "response", 65535);
        real.responseDetail = ClssXml.intAttr(root, "responseDetail", 65535);
        real.ijoperationID = ClssXml.intAttr(root, "ijoperationID", 65535);
        real.ijresponse = ClssXml.intAttr(root, "ijresponse", 65535);
        real.jobID = ClssXml.text(root, "jobID");
        return 0;
    }
}
