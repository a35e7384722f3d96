package standin.sdk;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBorderInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobCapabilityInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSImageProcess;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataCapabilityInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobCapabilityInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobCapabilityInfo;

/**
 * Stand-in for the print capability parser of sdk-core (GetCapability, service 0). Lists are
 * elements named by the field they fill (&lt;availableSizeSettings&gt;4,1&lt;/availableSizeSettings&gt;);
 * &lt;format&gt;, &lt;printscaling&gt; and &lt;hostapplication&gt; list the values the printer takes;
 * paper sizes, media, input bins, colour modes and borderless extensions are &lt;size&gt;,
 * &lt;media&gt;, &lt;inputbin&gt;, &lt;colormode&gt; and &lt;border&gt; elements; the job phases are
 * &lt;startjob&gt;, &lt;setjob&gt;, &lt;senddata&gt;, &lt;endjob&gt;, &lt;imageprocess&gt;.
 */
@Implements(CLSSCapabilityResponsePrint.class)
public class ShadowCLSSCapabilityResponsePrint {
    @RealObject
    private CLSSCapabilityResponsePrint real;

    static Element root(String xml) {
        Element root = ClssXml.parse(xml);
        if (ClssXml.intAttr(root, "operationID", 0) != 2 || ClssXml.intAttr(root, "serviceType", -1) != 0) {
            throw new IllegalArgumentException("not a print capability");
        }
        return root;
    }

    static boolean lists(String xml, String name, int value) {
        int[] values = ClssXml.ints(root(xml), name);
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    static int number(String xml, String name, int def) {
        String t = ClssXml.text(root(xml), name);
        return t == null ? def : Integer.parseInt(t.trim());
    }

    static int[] list(String xml, String name) {
        return ClssXml.ints(root(xml), name);
    }

    /** The printable-area flags: {2} when the printer lets the app set them, else {1}. */
    static int[] flag(String xml, String name) {
        return new int[]{"true".equals(ClssXml.text(root(xml), name)) ? 2 : 1};
    }

    @Implementation
    protected boolean WrapperParseCapabilityResponsePrintFormatType(String xml, int format) {
        return lists(xml, "format", format);
    }

    @Implementation
    protected boolean WrapperParseCapabilityResponsePrintPrintScaling(String xml, int type) {
        return lists(xml, "printscaling", type);
    }

    @Implementation
    protected boolean WrapperParseCapabilityResponsePrintHasHostApplication(String xml, int application) {
        return lists(xml, "hostapplication", application);
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintNextPage(String xml, int type) {
        return number(xml, "nextpage", 0);
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintMediaTypeNum(String xml) {
        return ClssXml.children(root(xml), "media").size();
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintMediaType(String xml, int count) {
        List<Element> media = ClssXml.children(root(xml), "media");
        for (int i = 0; i < count && i < media.size(); i++) {
            Element e = media.get(i);
            real.setMediaInfo(i, ClssXml.intAttr(e, "papertypeID", 65535), "true".equals(e.getAttribute("speedupTransfer")),
                    "true".equals(e.getAttribute("paperGap")), ClssXml.toInts(e.getAttribute("inputBinList")),
                    ClssXml.toInts(e.getAttribute("paperGapList")));
            ClssXml.fill(real.mediainfo[i], e);
        }
        return 0;
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintDateTime(String xml) {
        return number(xml, "support_datetime", 0xFFFF);
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintPrintPreparation(String xml, int type) {
        return number(xml, "dvd_print_preparation", 0);
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintDVDDeviceSideGuide(String xml, int type) {
        return number(xml, "device_side_guide", 0);
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintMediaDetection(String xml, int type) {
        return number(xml, "media_detection", 0);
    }

    @Implementation
    protected boolean WrapperCLSSParseCapabilityResponsePrintJobQueue(String xml) {
        return "true".equals(ClssXml.text(root(xml), "job_queue"));
    }

    @Implementation
    protected int WrapperCLSSParseCapabilityResponsePrintHostEnvironment(String xml, int type) {
        return number(xml, "host_environment", 0);
    }

    @Implementation
    protected boolean WrapperCLSSParseCapabilityResponsePrintIsDiscLabelPrint(String xml) {
        return "true".equals(ClssXml.text(root(xml), "isDiscLabelPrint"));
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSizeSettings(String xml, int size) {
        return list(xml, "availableSizeSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMediaSettings(String xml, int size) {
        return list(xml, "availableMediaSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintBorderSettings(String xml, int size) {
        return list(xml, "availableBorderSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintColorSettings(String xml, int size) {
        return list(xml, "availableColorSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintDuplexSettings(String xml, int size) {
        return list(xml, "availableDuplexSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintQualitySettings(String xml, int size) {
        return list(xml, "availableQualitySettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintInputBinSettings(String xml, int size) {
        return list(xml, "availableInputBinSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintPaperGapSettings(String xml, int size) {
        return list(xml, "availablePaperGapSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintLoadMediaTypeSettings(String xml, int size) {
        return list(xml, "availableLoadMediaTypeSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMultiTrayType(String xml, int size) {
        return list(xml, "availableMultiTrayTypeSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMultiTrayPos(String xml, int size) {
        return list(xml, "availableMultiTrayPosSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailableQualityDetail(String xml, int size) {
        return list(xml, "availableQualityDetailSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailableCustomPapertype(String xml, int size) {
        return list(xml, "availableCustomPapertypeSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintPurpose(String xml, int size) {
        return list(xml, "availablePrintPurposeSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintColorModeIntent(String xml, int size) {
        return list(xml, "availablePrintColorModeIntentSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePaperOrient(String xml, int size) {
        return list(xml, "availablePaperOrientSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaLeft(String xml, int size) {
        return flag(xml, "availablePrintareaLeftSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaTop(String xml, int size) {
        return flag(xml, "availablePrintareaTopSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaWidth(String xml, int size) {
        return flag(xml, "availablePrintareaWidthSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaHeight(String xml, int size) {
        return flag(xml, "availablePrintareaHeightSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailableRollfit(String xml, int size) {
        return list(xml, "availableRollfitSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePaperSave(String xml, int size) {
        return list(xml, "availablePaperSaveSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailableGrayscaleThroughMode(String xml, int size) {
        return list(xml, "availableGrayscaleThroughModeSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailableFitPage(String xml, int size) {
        return list(xml, "availableFitPageSettings");
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailableRotate(String xml, int size) {
        return list(xml, "availableRotateSettings");
    }

    /** Setting types 29 to 32: image correction, sharpness, print scaling, borderless extension. */
    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSettings(String xml, int size, int type) {
        switch (type) {
            case 29:
                return list(xml, "availablePhotoImagecorrectionSettings");
            case 30:
                return list(xml, "availablePhotoSharpnessSettings");
            case 31:
                return list(xml, "availablePrintscalingSettings");
            case 32:
                return list(xml, "availableBorderlessextensionSettings");
            default:
                return null;
        }
    }

    @Implementation
    protected int[] WrapperCLSSParseCapabilityResponsePrintGetAvailableRenderingResolution(String xml, int size) {
        return list(xml, "availableRenderingResolutionSettings");
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintPaperSizeNum(String xml, int size) {
        return ClssXml.children(root(xml), "size").size();
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintPaperSize(String xml, int count, int size) {
        List<Element> sizes = ClssXml.children(root(xml), "size");
        for (int i = 0; i < count && i < sizes.size(); i++) {
            Element e = sizes.get(i);
            real.setPaperSizeInfo(i, ClssXml.intAttr(e, "papersizeID", 65535), ClssXml.intAttr(e, "width", 0),
                    ClssXml.intAttr(e, "height", 0), ClssXml.intAttr(e, "printableTop", 0),
                    ClssXml.intAttr(e, "printableLeft", 0), ClssXml.intAttr(e, "printableBottom", 0),
                    ClssXml.intAttr(e, "printableRight", 0), ClssXml.toInts(e.getAttribute("sizeExtension")),
                    ClssXml.toInts(e.getAttribute("paper_side_direction")), ClssXml.toInts(e.getAttribute("mediaType")),
                    ClssXml.toInts(e.getAttribute("printableRange")));
            ClssXml.fill(real.sizeinfo[i], e);
            ShadowCLSSUtility.PAPER_SIZES.put(real.sizeinfo[i].papersizeID,
                    new int[]{real.sizeinfo[i].width, real.sizeinfo[i].height});
        }
        return 0;
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintInputbin(String xml, int count) {
        List<Element> bins = ClssXml.children(root(xml), "inputbin");
        for (int i = 0; i < count && i < bins.size(); i++) {
            ClssXml.fill(real.inputbininfo[i], bins.get(i));
        }
        return 0;
    }

    /** Printable when the printer lists the paper size and the media type. */
    @Implementation
    protected boolean WrapperCLSSParseCapabilityResponsePrintIsPrintableSettings(String xml, CLSSPrintSettingsInfo settings, int mediaType) {
        Element root = root(xml);
        boolean size = false;
        for (Element e : ClssXml.children(root, "size")) {
            size |= ClssXml.intAttr(e, "papersizeID", -1) == settings.papersize;
        }
        boolean media = false;
        for (Element e : ClssXml.children(root, "media")) {
            media |= ClssXml.intAttr(e, "papertypeID", -1) == mediaType;
        }
        return size && media;
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintColormode(String xml, int count) {
        List<Element> modes = ClssXml.children(root(xml), "colormode");
        for (int i = 0; i < count && i < modes.size(); i++) {
            Element e = modes.get(i);
            real.setPrintColormodeInfo(i, ClssXml.intAttr(e, "colormodeID", 65535),
                    ClssXml.intAttr(e, "supportmultisides", 65535), ClssXml.toInts(e.getAttribute("mediaType")));
        }
        return 0;
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintStartJobCapabilityInfo(String xml, CLSSStartJobCapabilityInfo info) {
        return fillFrom(xml, "startjob", info);
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintSetJobCapabilityInfo(String xml, CLSSSetJobCapabilityInfo info) {
        return fillFrom(xml, "setjob", info);
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintSndDataCapabilityInfo(String xml, CLSSSendDataCapabilityInfo info) {
        return fillFrom(xml, "senddata", info);
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintEndJobCapabilityInfo(String xml, CLSSEndJobCapabilityInfo info) {
        return fillFrom(xml, "endjob", info);
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintImageProcess(String xml, int list, CLSSImageProcess info) {
        return fillFrom(xml, "imageprocess", info);
    }

    @Implementation
    protected int WrapperParseCapabilityResponsePrintBorderlessInfo(String xml, CLSSBorderInfo[] borderInfo) {
        List<Element> borders = ClssXml.children(root(xml), "border");
        for (int i = 0; i < borderInfo.length && i < borders.size(); i++) {
            ClssXml.fill(borderInfo[i], borders.get(i));
        }
        return 0;
    }

    @Implementation
    protected int[] WrapperParseCapabilityPrintGetMarginWideRecommendPapertype(String xml) {
        return list(xml, "marginWideRecommendPapertype");
    }

    private static int fillFrom(String xml, String name, Object target) {
        Element e = ClssXml.child(root(xml), name);
        if (e != null) {
            ClssXml.fill(target, e);
        }
        return 0;
    }
}
