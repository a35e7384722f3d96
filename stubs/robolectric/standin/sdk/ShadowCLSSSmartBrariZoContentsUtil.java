package standin.sdk;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsUtil;

/**
 * Stand-in for the guided-setup contents parser of sdk-extension (CLSSSmartBrariZoContentsUtil).
 * The contents file is the stand-in's own layout:
 * <pre>
 * &lt;contents version="1"&gt;
 *   &lt;state status="ink_install"&gt;                      one per main status of the printer
 *     &lt;ui title image message&gt; or &lt;scene key title image message&gt;...
 *       &lt;progress message/&gt;                           the processing figures come from the printer
 *       &lt;caution title&gt;&lt;detail text image/&gt;&lt;select part text uiType action/&gt;&lt;/caution&gt;
 *       &lt;printer part text uiType action/&gt;             printer capability selections
 *       &lt;app part text uiType action/&gt;                 application selections
 *       &lt;ink color text image/&gt;                       the status comes from the printer
 *       &lt;autoReply param action/&gt;
 * </pre>
 * A text starting with "@" is the id of a &lt;string id&gt; of the language file (the parameter).
 * The state is the one named by the &lt;setup mainStatus&gt; of the printer's device status (the
 * option); a status with no state gives an info without UI.
 */
@Implements(CLSSSmartBrariZoContentsUtil.class)
public class ShadowCLSSSmartBrariZoContentsUtil {
    static final int UNSET = 0xFFFF;

    @Implementation
    protected static int WrapperCLSSVelvaNexContentsXmlVersion(String contents) {
        return ClssXml.intAttr(ClssXml.parse(contents), "version", -1);
    }

    @Implementation
    protected static int WrapperCLSSSmartBrariZoContentsInfo(String contents, String parameter, String option,
            CLSSSmartBrariZoContentsInfo info) {
        Element setup = ClssXml.child(ClssXml.parse(option), "setup");
        if (setup == null) {
            return -1;
        }
        String status = setup.getAttribute("mainStatus");
        info.setPrinterState(status);
        info.setCurrentSupportCode(setup.getAttribute("currentSupportCode"));
        Element strings = parameter == null ? null : ClssXml.parse(parameter);
        for (Element state : ClssXml.children(ClssXml.parse(contents), "state")) {
            if (!status.equals(state.getAttribute("status"))) {
                continue;
            }
            Element ui = ClssXml.child(state, "ui");
            if (ui != null) {
                Object[] a = uiArgs(ui, setup, strings);
                info.setStateUiInfo((String) a[0], (String) a[1], (String) a[2], (String) a[3], (int) a[4],
                        (int) a[5], (int) a[6], (String) a[7], (String[]) a[8], (String[]) a[9], (String) a[10],
                        (String) a[11], (int) a[12], (int) a[13], (String[]) a[14], (String[]) a[15], (int[]) a[16],
                        (int[]) a[17], (String[]) a[18], (String[]) a[19], (int[]) a[20], (int[]) a[21],
                        (String[]) a[22], (String[]) a[23], (String[]) a[24], (String[]) a[25], (String) a[26],
                        (int) a[27]);
            }
            for (Element scene : ClssXml.children(state, "scene")) {
                Object[] a = uiArgs(scene, setup, strings);
                info.setSceneUiInfo(scene.getAttribute("key"), (String) a[0], (String) a[1], (String) a[2],
                        (String) a[3], (int) a[4], (int) a[5], (int) a[6], (String) a[7], (String[]) a[8],
                        (String[]) a[9], (String) a[10], (String) a[11], (int) a[12], (int) a[13], (String[]) a[14],
                        (String[]) a[15], (int[]) a[16], (int[]) a[17], (String[]) a[18], (String[]) a[19],
                        (int[]) a[20], (int[]) a[21], (String[]) a[22], (String[]) a[23], (String[]) a[24],
                        (String[]) a[25], (String) a[26], (int) a[27]);
            }
        }
        return 0;
    }

    /** The 28 arguments of setStateUiInfo / setSceneUiInfo (after the key) for one UI element. */
    static Object[] uiArgs(Element ui, Element setup, Element strings) {
        Object[] a = new Object[28];
        a[0] = text(ui, "title", strings);
        a[1] = attr(ui, "image");
        a[2] = text(ui, "message", strings);
        Element progress = ClssXml.child(ui, "progress");
        a[3] = progress == null ? null : text(progress, "message", strings);
        a[4] = ClssXml.intAttr(setup, "processingTotal", 0);
        a[5] = ClssXml.intAttr(setup, "processingRemain", 0);
        a[6] = 1;
        Element caution = ClssXml.child(ui, "caution");
        List<Element> details = caution == null ? new ArrayList<Element>() : ClssXml.children(caution, "detail");
        a[7] = caution == null ? null : text(caution, "title", strings);
        a[8] = caution == null ? null : texts(details, "text", strings);
        a[9] = caution == null ? null : texts(details, "image", null);
        Element select = caution == null ? null : ClssXml.child(caution, "select");
        a[10] = select == null ? null : attr(select, "part");
        a[11] = select == null ? null : text(select, "text", strings);
        a[12] = select == null ? UNSET : ClssXml.intAttr(select, "uiType", UNSET);
        a[13] = select == null ? UNSET : ClssXml.intAttr(select, "action", UNSET);
        selections(a, 14, ClssXml.children(ui, "printer"), strings);
        selections(a, 18, ClssXml.children(ui, "app"), strings);
        List<Element> inks = ClssXml.children(ui, "ink");
        if (!inks.isEmpty()) {
            List<Element> status = ClssXml.children(setup, "ink");
            String[] colors = texts(inks, "color", null);
            String[] states = new String[inks.size()];
            for (int i = 0; i < colors.length; i++) {
                for (Element s : status) {
                    if (s.getAttribute("color").equals(colors[i])) {
                        states[i] = s.getAttribute("status");
                    }
                }
            }
            a[22] = colors;
            a[23] = states;
            a[24] = texts(inks, "text", strings);
            a[25] = texts(inks, "image", null);
        }
        Element reply = ClssXml.child(ui, "autoReply");
        a[26] = reply == null ? null : attr(reply, "param");
        a[27] = reply == null ? UNSET : ClssXml.intAttr(reply, "action", UNSET);
        return a;
    }

    static void selections(Object[] a, int at, List<Element> list, Element strings) {
        if (list.isEmpty()) {
            return;
        }
        int[] uiTypes = new int[list.size()];
        int[] actions = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            uiTypes[i] = ClssXml.intAttr(list.get(i), "uiType", UNSET);
            actions[i] = ClssXml.intAttr(list.get(i), "action", UNSET);
        }
        a[at] = texts(list, "part", null);
        a[at + 1] = texts(list, "text", strings);
        a[at + 2] = uiTypes;
        a[at + 3] = actions;
    }

    static String[] texts(List<Element> list, String name, Element strings) {
        String[] r = new String[list.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = strings == null ? attr(list.get(i), name) : text(list.get(i), name, strings);
        }
        return r;
    }

    static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** The attribute's text, an "@id" looked up among the strings; null when absent. */
    static String text(Element e, String name, Element strings) {
        String v = attr(e, name);
        if (v == null || !v.startsWith("@") || strings == null) {
            return v;
        }
        for (Element s : ClssXml.children(strings, "string")) {
            if (s.getAttribute("id").equals(v.substring(1))) {
                return s.getTextContent();
            }
        }
        return null;
    }
}
