/*
 * Decodes a region of an image, then scales it to fit inside a target width and height while
 * keeping its aspect ratio. Bounds are read first, and for small images a sample size is worked
 * out from the region-to-target ratio. Those options go only to the URI fallback, which runs when
 * the stream-based region decode returns null. The fitted scale is then applied to whichever
 * bitmap was obtained, and I/O errors or out-of-memory give null.
 */
package bitmap.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import app.print.image.ImageUtil;

import java.io.IOException;
import java.io.InputStream;

public class ScaledRegionDecoder implements UriBitmapLoader.BitmapProducer {
    public final int width;
    public final int height;
    public final Rect region;
    public final UriBitmapLoader bitmapSource;

    public ScaledRegionDecoder(UriBitmapLoader uriBitmapLoader, int width, int height, Rect rect) {
        this.bitmapSource = uriBitmapLoader;
        this.width = width;
        this.height = height;
        this.region = rect;
    }

    @Override
    public Bitmap produce() {
        int targetWidth = this.width;
        int targetHeight = this.height;
        Rect rect = this.region;
        StreamSource streamSource = this.bitmapSource.source;
        CacheLocation cacheLocation = this.bitmapSource.cacheLocation;
        BitmapFactory.Options imageBounds = ImageUtil.getImageBounds(streamSource);
        if (imageBounds == null) {
            return null;
        }
        boolean isSmallImage = ImageUtil.isSmallImage(streamSource, imageBounds.outWidth, imageBounds.outHeight);
        int abs = Math.abs(rect.width());
        int abs2 = Math.abs(rect.height());
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (isSmallImage) {
            // Integer division: a 1000x600 region into a 300x300 target gives max(3, 2) = 3, so
            // every third pixel is kept. A zero target skips this and leaves the default sample
            // size.
            if (targetWidth != 0 && targetHeight != 0) {
                int max = Math.max(abs / targetWidth, abs2 / targetHeight);
                if (max < 1) {
                    max = 1;
                }
                options.inSampleSize = max;
            }
            // Forces at least 1, which covers the zero-target case where inSampleSize was never
            // set.
            options.inSampleSize = Math.max(1, options.inSampleSize);
        }
        options.inDither = true;
        InputStream inputStream = null;
        try {
            inputStream = streamSource.openStream();
            Bitmap decodeToWhiteBitmap = ImageUtil.decodeToWhiteBitmap(inputStream, rect);
            // The stream is closed before the fallback reopens the image through its URI.
            if (decodeToWhiteBitmap == null) {
                inputStream.close();
                // Already closed; fall back to loading from the URI
                inputStream = null;
                decodeToWhiteBitmap = ImageUtil.loadScaledBitmapDirect(streamSource.getResolver(), streamSource.getUri(), cacheLocation, options, 3508, 4961, imageBounds.outWidth, imageBounds.outHeight, rect, isSmallImage);
                if (decodeToWhiteBitmap == null) {
                    return null;
                }
            }
            // One factor fits both sides: a 1200x800 bitmap into 300x300 gives min(0.25, 0.375) =
            // 0.25, so the output is 300x200.
            float min = Math.min((float) targetWidth / decodeToWhiteBitmap.getWidth(), (float) targetHeight / decodeToWhiteBitmap.getHeight());
            return Bitmap.createScaledBitmap(decodeToWhiteBitmap, (int) (decodeToWhiteBitmap.getWidth() * min), (int) (decodeToWhiteBitmap.getHeight() * min), true);
        } catch (IOException | OutOfMemoryError e) {
            Log.e("ScaledRegionDecoder", "Failed to decode image", e);
            return null;
        } finally {
            // Closes the stream if it was not already closed before the fallback. Close errors are
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }
    }
}
