package standin.sdk;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCorrespondPaperSize;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * Stand-in for the model queries of sdk-core (CLSSUtility). The library's model tables are not
 * available; each answer is read from what the caller gives: a printer's IEEE 1284 device ID
 * lists its command sets in "CMD:" (IVEC = CLSS over IVEC, PLI = print log upload, CHMP = the
 * CHMP transport, and a token per supported feature: DLP, EPPE, SAMESIZE, CABLELESS, DIRECTSETUP,
 * JPEGDIRECT, MINP, CREATIVEPARK, ATELIER, IDNAVI, LARGEFORMAT). A bare model name lists nothing.
 * Paper dimensions are those the printers' capabilities stated (see the print capability shadow).
 */
@Implements(CLSSUtility.class)
public class ShadowCLSSUtility {
    /** papersizeID -> {width, height} in 1/100 mm, from the parsed print capabilities. */
    static final Map<Integer, int[]> PAPER_SIZES = new ConcurrentHashMap<>();

    static List<String> commandSets(String deviceId) {
        if (deviceId == null) {
            throw new IllegalArgumentException("no device id");
        }
        for (String field : deviceId.split(";")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                String key = field.substring(0, colon).trim();
                if (key.equals("CMD") || key.equals("COMMAND SET")) {
                    return Arrays.asList(field.substring(colon + 1).toUpperCase().split(","));
                }
            }
        }
        return Arrays.asList();
    }

    static boolean lists(String deviceId, String token) {
        return commandSets(deviceId).contains(token);
    }

    @Implementation
    protected static int WrapperCLSSHasIVEC(String id) {
        return lists(id, "IVEC") ? 2 : 1;
    }

    @Implementation
    protected static int WrapperCLSSHasPLI(String id) {
        return lists(id, "PLI") ? 2 : 1;
    }

    /** 2 for printers reached over CHMP, 1 for BJNP. */
    @Implementation
    protected static int WrapperCLSSGetProtocol(String id) {
        return lists(id, "CHMP") ? 2 : 1;
    }

    @Implementation
    protected static boolean WrapperCLSSIsSupportDlp(String id) {
        return lists(id, "DLP");
    }

    @Implementation
    protected static boolean WrapperCLSSIsSupportEppE(String id) {
        return lists(id, "EPPE");
    }

    @Implementation
    protected static boolean WrapperCLSSIsSamesizeConfigSupportPrinter(String id) {
        return lists(id, "SAMESIZE");
    }

    @Implementation
    protected static boolean WrapperCLSSIsSupportCablelessSetup(String id) {
        return lists(id, "CABLELESS");
    }

    @Implementation
    protected static boolean WrapperCLSSIsSupportDirectCablelessSetup(String id) {
        return lists(id, "DIRECTSETUP");
    }

    @Implementation
    protected static boolean WrapperCLSSIsSupportJpegDirect(String id) {
        return lists(id, "JPEGDIRECT");
    }

    @Implementation
    protected static boolean WrapperCLSSIsSupportMinP(String id) {
        return lists(id, "MINP");
    }

    @Implementation
    protected static boolean WrapperCLSSIsSupportCreativePark(String id) {
        return lists(id, "CREATIVEPARK");
    }

    @Implementation
    protected static boolean WrapperCLSSIsSupportAtelier(String id, int productInfo) {
        return lists(id, "ATELIER");
    }

    @Implementation
    protected static int WrapperCLSSGetAtelierRequestVersionInfo(String id, int info) {
        return lists(id, "ATELIER") ? 1 : 0;
    }

    @Implementation
    protected static boolean WrapperCLSSIsCanonIdNavigationSupportPrinter(String id) {
        return lists(id, "IDNAVI");
    }

    @Implementation
    protected static boolean WrapperCLSSIsImagePrografPrinter(String id) {
        return lists(id, "LARGEFORMAT");
    }

    /** Number of status details whose error code is an ink cartridge error (16xx). */
    @Implementation
    protected static int WrapperCLSSCheckCartridgeErrCode(String supportCodeID, int listNum, String[] errorCode) {
        int count = 0;
        for (int i = 0; errorCode != null && i < listNum && i < errorCode.length; i++) {
            if (errorCode[i] != null && errorCode[i].startsWith("16")) {
                count++;
            }
        }
        return count;
    }

    /** Width of the paper loaded in the bin whose ID is target, from the print status. */
    @Implementation
    protected static long WrapperCLSSInputBinIdToBinWidth(int[] inputbinRef, int[] inputbinidRef, int refLen,
            int[] inputbinSelf, long[] papersizeWidth, int selfLen, int target) {
        for (int i = 0; i < refLen; i++) {
            if (inputbinidRef[i] != target) {
                continue;
            }
            for (int j = 0; j < selfLen; j++) {
                if (inputbinSelf[j] == inputbinRef[i]) {
                    return papersizeWidth[j];
                }
            }
        }
        return 0;
    }

    /** 1 for the rear tray (input bin 7), 2 for the cassettes, 65535 when none is set. */
    @Implementation
    protected static int WrapperCLSSGetTrayType(CLSSPrintSettingsInfo settings) {
        if (settings.inputbin == ClssXml.UNSET) {
            return ClssXml.UNSET;
        }
        return settings.inputbin == 7 ? 1 : 2;
    }

    /** The same size turned to the print direction (1 = landscape); -7 for an unknown size. */
    @Implementation
    protected static int WrapperCLSSGetCorrespondSize(int inputbinid, int paperSizeId, int printDirection, CLSSCorrespondPaperSize out) {
        int[] size = PAPER_SIZES.get(paperSizeId);
        if (size == null) {
            return -7;
        }
        out.id = paperSizeId;
        out.isPortrait = printDirection != 1;
        out.width = out.isPortrait ? size[0] : size[1];
        out.height = out.isPortrait ? size[1] : size[0];
        return 0;
    }

    /**
     * Settings for the paper loaded in the tray, read from the print status (&lt;bin&gt;), keeping
     * what the caller set; the app passes its auto-setting mode (0-3: by media, by size, photo,
     * document) as tray, and these take the first bin; others the bin of that number.
     */
    @Implementation
    protected static int WrapperCLSSAutoMakePrintSettings(int tray, String pageSettingXML, String printConfigXML, CLSSPrintSettingsInfo info) {
        String statusXml = printConfigXML != null && printConfigXML.contains("<bin") ? printConfigXML : pageSettingXML;
        if (statusXml == null) {
            return -7;
        }
        List<Element> bins = ClssXml.children(ClssXml.parse(statusXml), "bin");
        for (Element bin : bins) {
            if (tray <= 3 || ClssXml.intAttr(bin, "number", -1) == tray) {
                if (info.papersize == ClssXml.UNSET || info.papersize == 0) {
                    info.papersize = ClssXml.intAttr(bin, "papersizeID", ClssXml.UNSET);
                }
                if (info.mediatype == ClssXml.UNSET || info.mediatype == 0) {
                    info.mediatype = ClssXml.intAttr(bin, "papertypeID", ClssXml.UNSET);
                }
                if (info.borderlessprint == ClssXml.UNSET || info.borderlessprint == 0) {
                    info.borderlessprint = 1;
                }
                return 0;
            }
        }
        return -7;
    }

    /** {base URL, URL type}: the redirect URL when there is one (type 2), else the URL (type 1). */
    @Implementation
    protected static String[] WrapperCLSSGetEidBaseUrl(String urlId, String url, String redirectUrl) {
        if (redirectUrl != null && !redirectUrl.isEmpty()) {
            return new String[]{redirectUrl, "2"};
        }
        if (url != null && !url.isEmpty()) {
            return new String[]{url, "1"};
        }
        return null;
    }

    @Implementation
    protected static int WrapperCLSSGetPaperOutwardSizeWidth(int papersize) {
        int[] size = PAPER_SIZES.get(papersize);
        return size == null ? -1 : size[0];
    }

    @Implementation
    protected static int WrapperCLSSGetPaperOutwardSizeHeight(int papersize) {
        int[] size = PAPER_SIZES.get(papersize);
        return size == null ? -1 : size[1];
    }
}
