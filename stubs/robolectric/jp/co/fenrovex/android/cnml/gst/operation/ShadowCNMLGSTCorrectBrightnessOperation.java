package jp.co.fenrovex.android.cnml.gst.operation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libgst's brightness correction behind CNMLGSTCorrectBrightnessOperation: a level
 * stretch per channel, the 1st to 99th percentile of the picture given mapped onto 0-255
 * (brightness adds to the result); a constant channel (the alpha of a photo) is kept.
 */
@Implements(className = "jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTCorrectBrightnessOperation")
public class ShadowCNMLGSTCorrectBrightnessOperation {

    @Implementation
    protected int nativeCorrectBrightness(byte[] src, int size, int[] imageSize, int brightness, byte[] dst) {
        int pixels = imageSize[0] * imageSize[1];
        if (src == null || dst == null || pixels <= 0 || size < pixels * 4 || dst.length < pixels * 4) {
            return -1;
        }
        for (int ch = 0; ch < 4; ch++) {
            int[] histogram = new int[256];
            for (int i = 0; i < pixels; i++) {
                histogram[src[i * 4 + ch] & 0xff]++;
            }
            int low = percentile(histogram, pixels / 100);
            int high = percentile(histogram, pixels - 1 - pixels / 100);
            boolean constant = histogram[low] == pixels;
            double scale = (high > low) ? 255.0 / (high - low) : 1.0;
            int offset = (high > low) ? low : 0;
            for (int i = 0; i < pixels; i++) {
                int value = constant ? (src[i * 4 + ch] & 0xff)
                        : (int) Math.round(((src[i * 4 + ch] & 0xff) - offset) * scale) + brightness;
                dst[i * 4 + ch] = (byte) Math.max(0, Math.min(255, value));
            }
        }
        return 0;
    }

    /** The value below which rank pixels of the histogram lie. */
    private static int percentile(int[] histogram, int rank) {
        int count = 0;
        for (int v = 0; v < 256; v++) {
            count += histogram[v];
            if (count > rank) {
                return v;
            }
        }
        return 255;
    }
}
