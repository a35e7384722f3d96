package jp.co.fenrovex.android.cnml.gst.operation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libgst's page detection behind CNMLGSTDetectQuadAndLinesOperation: finds the bright
 * page in the picture given (GstImage.findPage) and reports its corners, and for each side the
 * detected edge as the one candidate line (lists 1-4: the left, top, right and bottom sides, the
 * edges the figure view's side handles 4-7 snap to). When no page stands out, the quad is the
 * picture inset by 5% and the line lists stay empty.
 */
@Implements(className = "jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTDetectQuadAndLinesOperation")
public class ShadowCNMLGSTDetectQuadAndLinesOperation {

    @Implementation
    protected int nativeGetQuadrangleAndLines(byte[] srcBytes, int size, int imageWidth, int imageHeight,
            int[] quadRaw, int[] lines1Raw, int[] lines2Raw, int[] lines3Raw, int[] lines4Raw) {
        if (srcBytes == null || imageWidth <= 0 || imageHeight <= 0 || size < imageWidth * imageHeight * 4) {
            return -1;
        }
        if (GstImage.findPage(srcBytes, imageWidth, imageHeight, quadRaw)) {
            // corners: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
            int[][] sides = {{3, 0}, {0, 1}, {1, 2}, {2, 3}};
            int[][] lists = {lines1Raw, lines2Raw, lines3Raw, lines4Raw};
            for (int i = 0; i < 4; i++) {
                int from = sides[i][0];
                int to = sides[i][1];
                lists[i][0] = quadRaw[from * 2];
                lists[i][1] = quadRaw[from * 2 + 1];
                lists[i][2] = quadRaw[to * 2];
                lists[i][3] = quadRaw[to * 2 + 1];
            }
        } else {
            int dx = imageWidth / 20;
            int dy = imageHeight / 20;
            int[] inset = {dx, dy, imageWidth - 1 - dx, dy, imageWidth - 1 - dx, imageHeight - 1 - dy, dx, imageHeight - 1 - dy};
            System.arraycopy(inset, 0, quadRaw, 0, 8);
        }
        return 0;
    }
}
