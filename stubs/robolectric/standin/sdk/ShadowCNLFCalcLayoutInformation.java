package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.fenrovex.bsd.ad.sdk.core.util.CNLFCalcLayoutInformation;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFLayoutInformation;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFPrintsettings;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLF_Define;

/**
 * Stand-in for the layout calculation of sdk-core (CNLFCalcLayoutInformation). Lengths are in
 * 1/100 mm. Fixed sizes take the paper dimensions the printers' capabilities stated and fit the
 * image, centred, inside the margins (turned by 90 degrees, rotate 1, when auto-rotation is on and
 * the image and paper orientations differ); roll paper fits the image to the roll width and makes
 * the paper as long as the image needs (rollfit 1; rotate 3 when the image was turned to run
 * along the roll); actual size prints the image at its dpi. Returns -1 for an unknown paper.
 */
@Implements(CNLFCalcLayoutInformation.class)
public class ShadowCNLFCalcLayoutInformation {

    @Implementation
    protected static int WrapperCNLFCalcLayoutInformation(CNLFPrintsettings in, CNLFLayoutInformation out) {
        long iw = in.imagePixelWidth;
        long ih = in.imagePixelHeight;
        if (iw <= 0 || ih <= 0) {
            return -1;
        }
        long margin = in.borderless == 1 ? 0 : in.maxMargin;
        boolean landscapeImage = iw > ih;
        out.init();
        out.paperSize = in.paperSize;
        if (in.paperSizeType == CNLF_Define.CNLF_PAPERSIZE_TYPE_FIXED) {
            int[] size = ShadowCLSSUtility.PAPER_SIZES.get(in.paperSize);
            if (size == null) {
                return -1;
            }
            long w = size[0];
            long h = size[1];
            boolean turn = in.autoRotateSet ? landscapeImage != (w > h) : in.rotateManual % 2 == 1;
            out.rotate = turn ? 1 : 0;
            if (turn) {
                long t = iw;
                iw = ih;
                ih = t;
            }
            long areaW = w - 2 * margin;
            long areaH = h - 2 * margin;
            double scale = Math.min((double) areaW / iw, (double) areaH / ih);
            out.printAreaWidth = Math.round(iw * scale);
            out.printAreaHeight = Math.round(ih * scale);
            out.printAreaLeft = (int) (margin + (areaW - out.printAreaWidth) / 2);
            out.printAreaTop = (int) (margin + (areaH - out.printAreaHeight) / 2);
            out.customPaperWidth = w;
            out.customPaperHeight = h;
            out.fitpage = 1;
            out.rollfit = 0;
        } else if (in.paperSizeType == CNLF_Define.CNLF_PAPERSIZE_TYPE_ROLLFIT) {
            if (in.rollPaperWidth <= 0) {
                return -1;
            }
            boolean turn = in.autoRotateSet && landscapeImage;
            out.rotate = turn ? 3 : 0;
            if (turn) {
                long t = iw;
                iw = ih;
                ih = t;
            }
            long areaW = in.rollPaperWidth - 2 * margin;
            long length = Math.round((double) ih * areaW / iw) + 2 * margin;
            if (in.customPaperHeightMax > 0) {
                length = Math.max(in.customPaperHeightMin, Math.min(in.customPaperHeightMax, length));
            }
            out.customPaperWidth = in.rollPaperWidth;
            out.customPaperHeight = length;
            out.printAreaLeft = (int) margin;
            out.printAreaTop = (int) margin;
            out.printAreaWidth = areaW;
            out.printAreaHeight = length - 2 * margin;
            out.fitpage = 1;
            out.rollfit = 1;
        } else if (in.paperSizeType == CNLF_Define.CNLF_PAPERSIZE_TYPE_ACTUAL) {
            if (in.dpi <= 0) {
                return -1;
            }
            out.printAreaWidth = iw * 2540 / in.dpi;
            out.printAreaHeight = ih * 2540 / in.dpi;
            out.printAreaLeft = (int) margin;
            out.printAreaTop = (int) margin;
            out.customPaperWidth = out.printAreaWidth + 2 * margin;
            out.customPaperHeight = out.printAreaHeight + 2 * margin;
            out.rotate = 0;
            out.fitpage = 0;
            out.rollfit = 0;
        } else {
            return -1;
        }
        out.paperOrient = out.customPaperWidth > out.customPaperHeight ? 2 : 1;
        return 0;
    }
}
