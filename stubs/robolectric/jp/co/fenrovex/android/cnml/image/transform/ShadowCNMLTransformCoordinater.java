package jp.co.fenrovex.android.cnml.image.transform;

import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the mprint native N-up layout maths behind CNMLTransformCoordinater: the grid of
 * a sheet (rows and columns for 1, 2, 4, 6, 8, 9 or 16 pages), the page orientation, and the
 * affine transform that puts one image, turned upright by its EXIF orientation, centred and
 * scaled to fit into its cell of the print area (row by row, left to right), optionally turned
 * by 180 degrees on the sheet.
 */
@Implements(CNMLTransformCoordinater.class)
public class ShadowCNMLTransformCoordinater {

    /** {long side, short side} of the grid for each page count. */
    static int[] grid(int nupNum) {
        switch (nupNum) {
            case 1: return new int[]{1, 1};
            case 2: return new int[]{2, 1};
            case 4: return new int[]{2, 2};
            case 6: return new int[]{3, 2};
            case 8: return new int[]{4, 2};
            case 9: return new int[]{3, 3};
            case 16: return new int[]{4, 4};
            default: return null;
        }
    }

    /** Portrait 0 or landscape 1 after the EXIF orientation (5 to 8 turn the image by 90). */
    static int uprightOrientation(int inputOrientation, int exifOrientation) {
        return exifOrientation >= 5 ? 1 - inputOrientation : inputOrientation;
    }

    @Implementation
    protected static int nativeCnmlTransformGetNupOrientation(int inputOrientation, int exifOrientation) {
        return uprightOrientation(inputOrientation, exifOrientation);
    }

    /** {row, column} of the grid on a page of the given orientation (landscape 1). */
    @Implementation
    protected static int[] nativeCnmlTransformGetOutputPageNupInfoWithFeedDir(int nupNum, int outputOrientation,
            int feedDirection, int nupOrientation) {
        int[] g = grid(nupNum);
        if (g == null) {
            return null;
        }
        return outputOrientation == 1 ? new int[]{g[1], g[0]} : new int[]{g[0], g[1]};
    }

    /**
     * A given page orientation (0, 1) is kept; automatic (-1) follows the upright image, turned for
     * 2, 6 and 8 pages a sheet, whose cells are the other way round from the sheet.
     */
    @Implementation
    protected static int nativeCnmlTransformGetOutputPageInfoOrientation(int inputOrientation, int exifOrientation,
            int nupNum, int pageOrientation) {
        if (pageOrientation == 0 || pageOrientation == 1) {
            return pageOrientation;
        }
        int upright = uprightOrientation(inputOrientation, exifOrientation);
        return (nupNum == 2 || nupNum == 6 || nupNum == 8) ? 1 - upright : upright;
    }

    @Implementation
    protected static float[] nativeCnmlTransformGetNUpRenderTransform(CNMLTransformInputPageInfo inputInfo,
            CNMLTransformOutputPageInfo outputInfo) {
        int[] g = grid(outputInfo.mNupNum);
        Rect src = inputInfo.mRect;
        Rect area = outputInfo.mPrintAreaRect;
        if (g == null || src == null || area == null || src.width() <= 0 || src.height() <= 0) {
            return null;
        }
        int rows = outputInfo.mOrientation == 1 ? g[1] : g[0];
        int cols = outputInfo.mOrientation == 1 ? g[0] : g[1];
        int index = Math.max(0, inputInfo.mCurrentPage) % (rows * cols);
        float cellW = (float) area.width() / cols;
        float cellH = (float) area.height() / rows;
        float cellX = area.left + (index % cols) * cellW;
        float cellY = area.top + (float) (index / cols) * cellH;

        int w = src.width();
        int h = src.height();
        int exif = inputInfo.mExifOrientation;
        // image to upright image: x' = a x + b y + c, y' = d x + e y + f
        float[] m;
        switch (exif) {
            case 2: m = new float[]{-1, 0, w, 0, 1, 0}; break;
            case 3: m = new float[]{-1, 0, w, 0, -1, h}; break;
            case 4: m = new float[]{1, 0, 0, 0, -1, h}; break;
            case 5: m = new float[]{0, 1, 0, 1, 0, 0}; break;
            case 6: m = new float[]{0, -1, h, 1, 0, 0}; break;
            case 7: m = new float[]{0, -1, h, -1, 0, w}; break;
            case 8: m = new float[]{0, 1, 0, -1, 0, w}; break;
            default: m = new float[]{1, 0, 0, 0, 1, 0}; break;
        }
        // the source rectangle starts at its own origin
        m[2] -= m[0] * src.left + m[1] * src.top;
        m[5] -= m[3] * src.left + m[4] * src.top;
        float uprightW = exif >= 5 ? h : w;
        float uprightH = exif >= 5 ? w : h;
        float scale = Math.min(cellW / uprightW, cellH / uprightH);
        float tx = cellX + (cellW - uprightW * scale) / 2;
        float ty = cellY + (cellH - uprightH * scale) / 2;
        for (int i = 0; i < 6; i++) {
            m[i] *= scale;
        }
        m[2] += tx;
        m[5] += ty;
        Rect paper = outputInfo.mPaperSizeRect;
        if (outputInfo.mIsReversRotate && paper != null) {
            for (int i = 0; i < 6; i++) {
                m[i] = -m[i];
            }
            m[2] += paper.width();
            m[5] += paper.height();
        }
        return new float[]{m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1};
    }
}
