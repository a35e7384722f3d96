/*
 * Wraps a content URI as a StreamSource and runs bitmap producers against it under the named lock
 * "group_using_lots_of_memory". Each decode method builds a BitmapProducer and hands it to
 * produceSynchronously. That method submits the producer to NamedLock and then polls every 50 ms
 * until the task has stored its result. Producers read the loader's source and cacheLocation
 * fields, so both must be set before a decode starts.
 */
package bitmap.decode;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import app.print.image.ImageUtil;
import app.print.lock.NamedLock;
import app.storage.AppPaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UriBitmapLoader {

    public final StreamSource source;

    @NonNull
    public CacheLocation cacheLocation = new CacheLocation() {
        public Uri getCacheUri() {
            return Uri.fromFile(new File(AppPaths.tempDirectory + "/" + ImageUtil.createTempFileName()));
        }
    };

    public interface BitmapProducer {
        Bitmap produce();
    }

    public UriBitmapLoader(@NonNull ContentResolver contentResolver, @NonNull Uri uri) {
        this.source = new StreamSource() {
            @Override
            public ContentResolver getResolver() {
                return contentResolver;
            }

            @Override
            public InputStream openStream() throws IOException {
                // A new stream is opened on each call, so each decoder can read the image again
                // from the start.
                return contentResolver.openInputStream(uri);
            }

            @Override
            public Uri getUri() {
                return uri;
            }
        };
    }

    /**
     * When wrapParameter is non-null, each opened stream is buffered and passed through
     * ImageUtil.wrapInputStream with that parameter. A null parameter or a null stream returns the
     * raw stream.
     */
    public UriBitmapLoader(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @Nullable final String wrapParameter) {
        this.source = new StreamSource() {
            @Override
            public ContentResolver getResolver() {
                return contentResolver;
            }

            @Override
            public InputStream openStream() throws IOException {
                InputStream openInputStream = contentResolver.openInputStream(uri);
                return (wrapParameter == null || openInputStream == null) ? openInputStream : ImageUtil.wrapInputStream(new BufferedInputStream(openInputStream), wrapParameter);
            }

            @Override
            public Uri getUri() {
                return uri;
            }
        };
    }

    public Bitmap decodeScaled(@Size(min = 1) int width, @Size(min = 1) int height) {
        return produceSynchronously(new ScaledBitmapTask(this, width, height));
    }

    public Bitmap decodeThumbnail(final int mode, @Size(min = 1) final int width, @Size(min = 1) final int height) {
        return produceSynchronously(new BitmapProducer() {
            @Override
            public Bitmap produce() {
                try {
                    Bitmap decodeScaledBitmap = ImageUtil.decodeScaledBitmap(mode, width, height, UriBitmapLoader.this.source);
                    if (decodeScaledBitmap == null) {
                        return null;
                    }
                    int bitmapWidth = decodeScaledBitmap.getWidth();
                    int bitmapHeight = decodeScaledBitmap.getHeight();
                    // Only mode 3 with nonzero sizes is cropped. Other modes return the decoded
                    // bitmap unchanged.
                    if (mode != 3 || bitmapWidth == 0 || bitmapHeight == 0 || width == 0 || height == 0) {
                        return decodeScaledBitmap;
                    }
                    // Mode 3 crops the centre; a requested size larger than the bitmap is scaled down to fit
                    int cropWidth = width;
                    int cropHeight = height;
                    if (width > bitmapWidth || height > bitmapHeight) {
                        // Example: asking for 400x300 from a 200x200 bitmap gives max(2, 1.5) = 2,
                        // so the crop is 200x150, placed at offset (0, 25).
                        float max = Math.max((float) width / bitmapWidth, (float) height / bitmapHeight);
                        cropWidth = (int) (width / max);
                        cropHeight = (int) (height / max);
                    }
                    return Bitmap.createBitmap(decodeScaledBitmap, (bitmapWidth - cropWidth) / 2, (bitmapHeight - cropHeight) / 2, cropWidth, cropHeight);
                } catch (OutOfMemoryError e) {
                    Log.e("UriBitmapLoader", "Failed to crop image", e);
                    return null;
                }
            }
        });
    }

    @Nullable
    public final Bitmap produceSynchronously(final BitmapProducer bitmapProducer) {
        // Single-element arrays let the anonymous task hand its result and completion flag back to
        // this method's polling loop.
        final boolean[] done = new boolean[1];
        done[0] = false;
        final Bitmap[] result = new Bitmap[1];
        NamedLock.runLocked("group_using_lots_of_memory", NamedLock.Priority.NONE, new NamedLock.Task() {
            @Override
            public void run() {
                result[0] = bitmapProducer.produce();
                done[0] = true;
            }
        });
        // Wait until the locked task has produced its result
        while (!done[0]) {
            // If the task has already run when runLocked returns, the loop exits without sleeping.
            ImageUtil.sleepMillis(50);
        }
        // Null when the producer returned null, which every producer here does on failure.
        return result[0];
    }

    @Nullable
    public final Bitmap produceHighPriority(final BitmapProducer bitmapProducer) {
        final boolean[] done = new boolean[1];
        done[0] = false;
        final Bitmap[] result = new Bitmap[1];
        NamedLock.runLocked("group_using_lots_of_memory", NamedLock.Priority.HIGH, new NamedLock.Task() {
            @Override
            public void run() {
                result[0] = bitmapProducer.produce();
                done[0] = true;
            }
        });
        // Wait until the locked task has produced its result
        while (!done[0]) {
            ImageUtil.sleepMillis(50);
        }
        return result[0];
    }
}
