package jp.co.fenrovex.android.cnml.gst.operation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libgst's perspective correction behind CNMLGSTCorrectPerspectiveOperation: the
 * size of the straightened page (type 0 auto: the mean lengths of opposite sides; 1 A4, 2 Letter:
 * the longer side kept, the other from the paper's proportions) and the resampling of the quad
 * onto that rectangle through the homography of its corners, with bilinear sampling.
 */
@Implements(className = "jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTCorrectPerspectiveOperation")
public class ShadowCNMLGSTCorrectPerspectiveOperation {

    @Implementation
    protected int nativegetRectSize(int type, int[] corners, int[] sizes) {
        if (corners == null || corners.length < 8 || sizes == null || sizes.length < 2) {
            return -1;
        }
        double top = Math.hypot(corners[2] - corners[0], corners[3] - corners[1]);
        double right = Math.hypot(corners[4] - corners[2], corners[5] - corners[3]);
        double bottom = Math.hypot(corners[6] - corners[4], corners[7] - corners[5]);
        double left = Math.hypot(corners[0] - corners[6], corners[1] - corners[7]);
        double width = (top + bottom) / 2;
        double height = (left + right) / 2;
        double ratio = (type == 1) ? 297.0 / 210.0 : (type == 2) ? 11.0 / 8.5 : 0;
        if (ratio > 0) {
            if (width >= height) {
                height = width / ratio;
            } else {
                width = height / ratio;
            }
        }
        int w = (int) Math.round(width);
        int h = (int) Math.round(height);
        if (w <= 0 || h <= 0) {
            return -1;
        }
        sizes[0] = w;
        sizes[1] = h;
        return 0;
    }

    @Implementation
    protected int nativeCorrectPerspective(byte[] srcBytes, int size, int[] imageSize, int[] corners,
            int[] targets, byte[] dstBytes) {
        int width = imageSize[0];
        int height = imageSize[1];
        int tw = targets[0];
        int th = targets[1];
        if (srcBytes == null || size < width * height * 4 || dstBytes == null || dstBytes.length < tw * th * 4) {
            return -1;
        }
        double[] m = GstImage.squareToQuad(corners);
        for (int ty = 0; ty < th; ty++) {
            double v = (ty + 0.5) / th;
            for (int tx = 0; tx < tw; tx++) {
                double u = (tx + 0.5) / tw;
                double w = m[6] * u + m[7] * v + 1;
                double sx = (m[0] * u + m[1] * v + m[2]) / w;
                double sy = (m[3] * u + m[4] * v + m[5]) / w;
                int out = (ty * tw + tx) * 4;
                for (int ch = 0; ch < 4; ch++) {
                    dstBytes[out + ch] = (byte) GstImage.sample(srcBytes, width, height, sx, sy, ch);
                }
            }
        }
        return 0;
    }
}
