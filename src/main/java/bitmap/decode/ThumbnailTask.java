/*
 * BitmapProducer that decodes the loader's source at a requested width and height using mode 3 of
 * the shared scaled decoder, unlike ScaledBitmapTask's mode 0. No centre crop is done here.
 */
package bitmap.decode;

import android.graphics.Bitmap;

import app.print.image.ImageUtil;

public class ThumbnailTask implements UriBitmapLoader.BitmapProducer {

    public final int width;

    public final int height;

    public final UriBitmapLoader loader;

    public ThumbnailTask(UriBitmapLoader uriBitmapLoader, int width, int height) {
        this.loader = uriBitmapLoader;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap produce() {
        return ImageUtil.decodeScaledBitmap(3, this.width, this.height, this.loader.source);
    }
}
