/*
 * Caches bitmaps by string key with LRU eviction, counting each entry's size in whole kilobytes,
 * rounded down.
 */
package cloud.valvolia.ccs;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        return (value.getByteCount() / 1024);
    }
}
