package jp.co.fenrovex.android.cnml.print.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the mprint native paper table behind CNMLPrintLayoutInfo.createPaperInfo: the
 * rendering size of a named paper at 300 dpi and the printer's 5 mm margin.
 */
@Implements(CNMLPrintLayoutInfo.class)
public class ShadowCNMLPrintLayoutInfo {

    static final int DPI = 300;

    /** Paper sizes in tenths of a millimetre (width, height). */
    static final Map<String, int[]> PAPERS = new HashMap<>();

    static {
        PAPERS.put("A3", new int[]{2970, 4200});
        PAPERS.put("A4", new int[]{2100, 2970});
        PAPERS.put("A5", new int[]{1480, 2100});
        PAPERS.put("A6", new int[]{1050, 1480});
        PAPERS.put("B4", new int[]{2570, 3640});
        PAPERS.put("B5", new int[]{1820, 2570});
        PAPERS.put("Letter", new int[]{2159, 2794});
        PAPERS.put("Legal", new int[]{2159, 3556});
        PAPERS.put("Ledger", new int[]{2794, 4318});
        PAPERS.put("11x17", new int[]{2794, 4318});
        PAPERS.put("5x7", new int[]{1270, 1778});
        PAPERS.put("Postcard", new int[]{1000, 1480});
    }

    @Implementation
    protected static CNMLPrintLayoutInfo.Item nativeCnopCreatePaperInfo(String paperInfo) {
        int[] size = PAPERS.get(paperInfo);
        if (size == null) {
            return null;
        }
        return new CNMLPrintLayoutInfo.Item(toDots(size[0]), toDots(size[1]), toDots(50));
    }

    static int toDots(int tenthsOfMm) {
        return Math.round(tenthsOfMm / 254f * DPI);
    }
}
