/*
 * Decodes a rectangular region of an image under a size limit, as a BitmapProducer that
 * UriBitmapLoader runs under its named memory lock. It first reads only the image bounds, builds
 * decode options sized to the region, and tries a decode from the source stream. If that returns
 * null, it closes the stream and retries through the URI-based loader with fixed 3508 by 4961
 * limits and the real image bounds. An I/O error or out-of-memory during decoding gives null.
 */
package bitmap.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import app.print.image.ImageUtil;

import java.io.IOException;
import java.io.InputStream;

public class RegionBitmapDecoder implements UriBitmapLoader.BitmapProducer {
    public final Rect region;
    public final int maxSize;
    public final boolean fitExact;
    public final UriBitmapLoader bitmapSource;

    public RegionBitmapDecoder(UriBitmapLoader uriBitmapLoader, Rect rect, int maxSize, boolean fitExact) {
        this.bitmapSource = uriBitmapLoader;
        this.region = rect;
        this.maxSize = maxSize;
        this.fitExact = fitExact;
    }

    @Override
    public Bitmap produce() {
        Rect rect = this.region;
        StreamSource streamSource = this.bitmapSource.source;
        CacheLocation cacheLocation = this.bitmapSource.cacheLocation;
        int maxSize = this.maxSize;
        boolean fitExact = this.fitExact;
        BitmapFactory.Options imageBounds = ImageUtil.getImageBounds(streamSource);
        // Null bounds means the image could not be read, so nothing is decoded.
        if (imageBounds == null) {
            return null;
        }
        boolean isSmallImage = ImageUtil.isSmallImage(streamSource, imageBounds.outWidth, imageBounds.outHeight);
        // Absolute values keep the size positive even when the rect's left exceeds its right. The
        // region size is then passed as both the target and the source dimensions.
        int abs = Math.abs(rect.width());
        int abs2 = Math.abs(rect.height());
        BitmapFactory.Options createDecodeOptions = ImageUtil.createDecodeOptions(abs, abs2, abs, abs2, isSmallImage);
        InputStream inputStream = null;
        try {
            inputStream = streamSource.openStream();
            Bitmap decodeRotatedBitmap = ImageUtil.decodeRotatedBitmap(inputStream, createDecodeOptions, rect, maxSize, fitExact);
            if (decodeRotatedBitmap != null) {
                return decodeRotatedBitmap;
            }
            inputStream.close();
            // Already closed; fall back to loading from the URI
            inputStream = null;
            return ImageUtil.loadScaledBitmap(streamSource.getResolver(), streamSource.getUri(), cacheLocation, createDecodeOptions, 3508, 4961, imageBounds.outWidth, imageBounds.outHeight, rect, isSmallImage);
        } catch (IOException | OutOfMemoryError e) {
            Log.e("RegionBitmapDecoder", "Failed to decode image region", e);
            return null;
        } finally {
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
