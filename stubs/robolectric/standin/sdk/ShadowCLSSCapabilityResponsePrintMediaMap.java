package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrintMediaMap;

/**
 * Stand-in for the media map query of sdk-core: the &lt;mediamap papertypeID papertypeID_front
 * papertypeID_back/&gt; of the print capability for one media type; 65535 when it has none.
 */
@Implements(CLSSCapabilityResponsePrintMediaMap.class)
public class ShadowCLSSCapabilityResponsePrintMediaMap {
    @RealObject
    private CLSSCapabilityResponsePrintMediaMap real;

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintMediaMap(String xml, int mediatype) {
        for (Element e : ClssXml.children(ClssXml.parse(xml), "mediamap")) {
            if (ClssXml.intAttr(e, "papertypeID", -1) == mediatype) {
                ClssXml.fill(real, e);
                return 0;
            }
        }
        return -7;
    }
}
