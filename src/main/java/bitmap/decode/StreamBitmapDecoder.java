/*
 * Decodes the whole image from the source stream, using options built from the image's real bounds
 * against fixed 3508 by 4961 limits, with the small-image flag always true. If the checked stream
 * decode returns null, it closes the stream and decodes again from the URI with the same options
 * and the loader's cache location. I/O errors and out-of-memory give null.
 */
package bitmap.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.print.image.ImageUtil;

import java.io.IOException;
import java.io.InputStream;

public class StreamBitmapDecoder implements UriBitmapLoader.BitmapProducer {
    public final UriBitmapLoader bitmapSource;

    public StreamBitmapDecoder(UriBitmapLoader uriBitmapLoader) {
        this.bitmapSource = uriBitmapLoader;
    }

    @Override
    public Bitmap produce() {
        StreamSource streamSource = this.bitmapSource.source;
        CacheLocation cacheLocation = this.bitmapSource.cacheLocation;
        BitmapFactory.Options imageBounds = ImageUtil.getImageBounds(streamSource);
        // Null bounds means the image could not be read.
        if (imageBounds == null) {
            return null;
        }
        BitmapFactory.Options createDecodeOptions = ImageUtil.createDecodeOptions(3508, 4961, imageBounds.outWidth, imageBounds.outHeight, true);
        InputStream inputStream = null;
        try {
            inputStream = streamSource.openStream();
            Bitmap decodeStreamChecked = ImageUtil.decodeStreamChecked(inputStream, createDecodeOptions);
            if (decodeStreamChecked != null) {
                return decodeStreamChecked;
            }
            inputStream.close();
            // Already closed; fall back to decoding from the URI
            inputStream = null;
            return ImageUtil.decodeBitmapFromUri(streamSource.getResolver(), streamSource.getUri(), cacheLocation, createDecodeOptions);
        } catch (IOException | OutOfMemoryError e) {
            Log.e("StreamBitmapDecoder", "Failed to decode image", e);
            return null;
        } finally {
            // The stream is still open only when the decode returned a bitmap or threw. Close
            // errors are ignored.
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
