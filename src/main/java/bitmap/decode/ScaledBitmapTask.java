/*
 * BitmapProducer that decodes the loader's source at a requested width and height using mode 0 of
 * the shared scaled decoder, where ThumbnailTask uses mode 3.
 */
package bitmap.decode;

import android.graphics.Bitmap;

import app.print.image.ImageUtil;

public class ScaledBitmapTask implements UriBitmapLoader.BitmapProducer {
    public final UriBitmapLoader loader;
    public final int width;
    public final int height;

    public ScaledBitmapTask(UriBitmapLoader uriBitmapLoader, int width, int height) {
        this.loader = uriBitmapLoader;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap produce() {
        return ImageUtil.decodeScaledBitmap(0, this.width, this.height, this.loader.source);
    }
}
