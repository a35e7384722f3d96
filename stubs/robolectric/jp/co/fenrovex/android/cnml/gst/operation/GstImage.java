package jp.co.fenrovex.android.cnml.gst.operation;

/**
 * Image maths of the stand-in for libgst (see the Shadow* classes here): pixels are four bytes,
 * row by row, as Bitmap.copyPixelsToBuffer gives them (RGBA on a device, ARGB with Robolectric's
 * legacy graphics); every channel is treated alike, the alpha of a photo being constant.
 */
final class GstImage {

    private GstImage() {
    }

    /** Mean of the four channels (the constant alpha only shifts it). */
    static int luminance(byte[] rgba, int index) {
        return ((rgba[index] & 0xff) + (rgba[index + 1] & 0xff) + (rgba[index + 2] & 0xff)
                + (rgba[index + 3] & 0xff)) / 4;
    }

    /** Otsu's threshold of a 256-bin histogram. */
    static int otsu(int[] histogram) {
        long total = 0;
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            total += histogram[i];
            sum += (long) i * histogram[i];
        }
        long weightBack = 0;
        long sumBack = 0;
        double best = -1;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            weightBack += histogram[t];
            if (weightBack == 0) {
                continue;
            }
            long weightFore = total - weightBack;
            if (weightFore == 0) {
                break;
            }
            sumBack += (long) t * histogram[t];
            double meanBack = (double) sumBack / weightBack;
            double meanFore = (double) (sum - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /**
     * Finds the page as the bright region against a darker background: Otsu threshold of the
     * luminance, then the extreme bright pixels along the two diagonals give the corners
     * (top-left, top-right, bottom-right, bottom-left, as x, y pairs). Returns false when no
     * region stands out (too small, or nearly the whole picture bright).
     */
    static boolean findPage(byte[] rgba, int width, int height, int[] quad) {
        int step = Math.max(1, Math.min(width, height) / 400);
        int[] histogram = new int[256];
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                histogram[luminance(rgba, (y * width + x) * 4)]++;
            }
        }
        int threshold = otsu(histogram);
        long samples = 0;
        long bright = 0;
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE;
        int minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
        int[] tl = new int[2], tr = new int[2], br = new int[2], bl = new int[2];
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                samples++;
                if (luminance(rgba, (y * width + x) * 4) <= threshold) {
                    continue;
                }
                bright++;
                int s = x + y;
                int d = x - y;
                if (s < minSum) { minSum = s; tl[0] = x; tl[1] = y; }
                if (s > maxSum) { maxSum = s; br[0] = x; br[1] = y; }
                if (d > maxDiff) { maxDiff = d; tr[0] = x; tr[1] = y; }
                if (d < minDiff) { minDiff = d; bl[0] = x; bl[1] = y; }
            }
        }
        if (samples == 0 || bright < samples / 20 || bright > samples * 98 / 100) {
            return false;
        }
        int[][] corners = {tl, tr, br, bl};
        for (int i = 0; i < 4; i++) {
            quad[i * 2] = corners[i][0];
            quad[i * 2 + 1] = corners[i][1];
        }
        // A page narrower than a tenth of the picture is not taken for one.
        double w = Math.hypot(tr[0] - tl[0], tr[1] - tl[1]);
        double h = Math.hypot(bl[0] - tl[0], bl[1] - tl[1]);
        return w >= width / 10.0 && h >= height / 10.0;
    }

    /**
     * Homography taking the unit square (0,0), (1,0), (1,1), (0,1) to the four corners (x, y
     * pairs in that order): {a, b, c, d, e, f, g, h} with x = (a u + b v + c) / (g u + h v + 1)
     * and y = (d u + e v + f) / (g u + h v + 1).
     */
    static double[] squareToQuad(int[] c) {
        double x0 = c[0], y0 = c[1], x1 = c[2], y1 = c[3], x2 = c[4], y2 = c[5], x3 = c[6], y3 = c[7];
        double dx3 = x0 - x1 + x2 - x3;
        double dy3 = y0 - y1 + y2 - y3;
        if (dx3 == 0 && dy3 == 0) {
            return new double[]{x1 - x0, x3 - x0, x0, y1 - y0, y3 - y0, y0, 0, 0};
        }
        double dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2, dy2 = y3 - y2;
        double den = dx1 * dy2 - dx2 * dy1;
        double g = (dx3 * dy2 - dx2 * dy3) / den;
        double h = (dx1 * dy3 - dx3 * dy1) / den;
        return new double[]{x1 - x0 + g * x1, x3 - x0 + h * x3, x0,
                y1 - y0 + g * y1, y3 - y0 + h * y3, y0, g, h};
    }

    /** Bilinear sample of channel ch at (x, y), clamped to the picture. */
    static int sample(byte[] rgba, int width, int height, double x, double y, int ch) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        int x0 = (int) x, y0 = (int) y;
        int x1 = Math.min(width - 1, x0 + 1), y1 = Math.min(height - 1, y0 + 1);
        double fx = x - x0, fy = y - y0;
        double top = (rgba[(y0 * width + x0) * 4 + ch] & 0xff) * (1 - fx) + (rgba[(y0 * width + x1) * 4 + ch] & 0xff) * fx;
        double bottom = (rgba[(y1 * width + x0) * 4 + ch] & 0xff) * (1 - fx) + (rgba[(y1 * width + x1) * 4 + ch] & 0xff) * fx;
        return (int) Math.round(top * (1 - fy) + bottom * fy);
    }
}
