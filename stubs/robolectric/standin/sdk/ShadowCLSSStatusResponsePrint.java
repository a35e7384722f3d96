package standin.sdk;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;

/**
 * Stand-in for the print status parser of sdk-core (GetStatus, service 0). With a uuid
 * (compatible) the job ID and impressions are those of the &lt;job uuid=".."&gt; the printer lists
 * for it, null when it lists none; without, those of the current job. Inks, battery, status
 * details and input bins come from &lt;ink&gt;, &lt;battery&gt;, &lt;detail&gt; and &lt;bin&gt;.
 */
@Implements(CLSSStatusResponsePrint.class)
public class ShadowCLSSStatusResponsePrint {
    @RealObject
    private CLSSStatusResponsePrint real;

    @Implementation
    protected int WrapperCLSSParseStatusResponsePrint(String xml, String compatible, int modelCode) {
        Element root = ClssXml.parse(xml);
        if (ClssXml.intAttr(root, "operationID", 0) != 14 || ClssXml.intAttr(root, "serviceType", -1) != 0) {
            throw new IllegalArgumentException("not a print status");
        }
        real.status = Integer.parseInt(ClssXml.text(root, "status").trim());
        String detail = ClssXml.text(root, "statusDetail");
        real.statusDetail = detail == null ? 65535 : Integer.parseInt(detail.trim());
        real.support_codeID = ClssXml.text(root, "support_codeID");

        Element job = null;
        for (Element j : ClssXml.children(root, "job")) {
            if (compatible == null ? j.getAttribute("current").equals("true") : compatible.equals(j.getAttribute("uuid"))) {
                job = j;
            }
        }
        if (job != null) {
            real.jobID = job.getAttribute("jobID");
            real.complete_impression = ClssXml.intAttr(job, "complete_impression", 0);
        }

        List<Element> inks = ClssXml.children(root, "ink");
        if (!inks.isEmpty()) {
            int n = inks.size();
            real.inkinfo_model = new String[n];
            real.inkinfo_color = new String[n];
            real.inkinfo_inkstatus = new int[n];
            real.inkinfo_level = new int[n];
            real.inkinfo_order = new int[n];
            for (int i = 0; i < n; i++) {
                Element e = inks.get(i);
                real.inkinfo_model[i] = e.getAttribute("model");
                real.inkinfo_color[i] = e.getAttribute("color");
                real.inkinfo_inkstatus[i] = ClssXml.intAttr(e, "inkstatus", 0);
                real.inkinfo_level[i] = ClssXml.intAttr(e, "level", 0);
                real.inkinfo_order[i] = ClssXml.intAttr(e, "order", i + 1);
            }
        }

        Element battery = ClssXml.child(root, "battery");
        if (battery != null) {
            real.batteryInfo_level = ClssXml.intAttr(battery, "level", -1);
            real.batteryInfo_status = ClssXml.toInts(battery.getAttribute("status"));
        }

        List<Element> details = ClssXml.children(root, "detail");
        real.listNum = details.size();
        real.itemId = new String[details.size()];
        real.severity = new int[details.size()];
        real.summary = new String[details.size()];
        real.errorCode = new String[details.size()];
        for (int i = 0; i < details.size(); i++) {
            Element e = details.get(i);
            real.itemId[i] = e.getAttribute("itemId");
            real.severity[i] = ClssXml.intAttr(e, "severity", 0);
            real.summary[i] = e.getAttribute("summary");
            real.errorCode[i] = e.getAttribute("errorCode");
        }

        List<Element> bins = ClssXml.children(root, "bin");
        if (!bins.isEmpty()) {
            int n = bins.size();
            real.bininfo_number = new int[n];
            real.bininfo_papersizeID = new int[n];
            real.bininfo_papertypeID = new int[n];
            real.bininfo_current_papersize_width = new long[n];
            real.confirm_media = new int[n];
            for (int i = 0; i < n; i++) {
                Element e = bins.get(i);
                real.bininfo_number[i] = ClssXml.intAttr(e, "number", 65535);
                real.bininfo_papersizeID[i] = ClssXml.intAttr(e, "papersizeID", 65535);
                real.bininfo_papertypeID[i] = ClssXml.intAttr(e, "papertypeID", 65535);
                real.bininfo_current_papersize_width[i] = ClssXml.intAttr(e, "width", 0);
                real.confirm_media[i] = ClssXml.intAttr(e, "confirm", 0);
            }
        }
        // 0: parsed (for a uuid: the printer lists that job); 1: the printer lists no job of that uuid
        return compatible != null && job == null ? 1 : 0;
    }
}
