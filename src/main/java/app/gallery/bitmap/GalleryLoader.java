/*
 * Loads bitmaps for a list of image items on top of the asynchronous loader it extends. loadItems
 * stores the items and a content resolver, then hands the items' URIs to the base start in the
 * same order, so a request index names the same item in both lists. For each request, items
 * without a region go to the base loader. Items with a region are decoded synchronously as that
 * region scaled to the requested size, turned 180 degrees if the request asks, and replaced by a
 * resource image when decoding yields nothing. Calling start directly is refused, so loadItems is
 * the only way in.
 */
package app.gallery.bitmap;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;

import bitmap.decode.ScaledRegionDecoder;
import bitmap.decode.UriBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryLoader extends AsyncBitmapLoader {

    public List<ImageItem> imageItems = null;

    public ContentResolver contentResolver;

    @Override
    public boolean loadRequest(LoadRequest loadRequest) {
        Bitmap bitmap;
        boolean loaded;
        // imageItems is only set by loadItems, so a request arriving before it would dereference
        // null.
        if (!this.imageItems.get(loadRequest.index).hasRegion) {
            return super.loadRequest(loadRequest);
        }
        try {
            bitmap = decodeRegion(loadRequest.index, loadRequest.width, loadRequest.height);
            if (bitmap != null && loadRequest.rotate) {
                bitmap = ImageUtils.rotateBitmap(bitmap, 180.0f);
            }
            if (bitmap != null) {
                loaded = true;
            } else {
                // placeholder image when the region could not be decoded
                bitmap = BitmapFactory.decodeResource(this.activity.getResources(), 17301533);
                loaded = false;
            }
        } catch (OutOfMemoryError e) {
            e.toString();
            System.gc();
            bitmap = null;
            loaded = false;
        }
        if (bitmap == null) {
            return false;
        }
        // The flag records whether the stored bitmap is the real region or the fallback image.
        storeResult(loadRequest.index, bitmap, loaded);
        return true;
    }

    @Override
    public void start(Activity activity, Handler handler, ArrayList<Uri> uris) {
        // Blocking the inherited entry point keeps imageItems and contentResolver from being left
        // unset while loading runs.
        throw new RuntimeException("cannot use this method.");
    }

    public final Bitmap decodeRegion(int position, int width, int height) {
        // An index out of range, a zero width or a zero height gives null and skips any decoding.
        if (position >= 0 && this.imageItems.size() > position && width != 0) {
            if (height != 0) {
                ImageItem imageItem = this.imageItems.get(position);
                if (imageItem.hasRegion && imageItem.region != null) {
                    Rect rect = new Rect();
                    // roundOut widens the region to whole pixels, e.g. left 1.2 and right 3.7
                    // become 1 and 4.
                    imageItem.region.roundOut(rect);
                    UriBitmapLoader uriBitmapLoader = new UriBitmapLoader(this.contentResolver, imageItem.uri);
                    // Runs on the calling thread and blocks until the scaled region is decoded.
                    return uriBitmapLoader.produceSynchronously(new ScaledRegionDecoder(uriBitmapLoader, width, height, rect));
                }
            }
        }
        return null;
    }

    public void loadItems(Activity activity, Handler handler, List<ImageItem> list) {
        // A null list is ignored and no loading starts.
        if (list != null) {
            this.imageItems = list;
            this.contentResolver = activity.getContentResolver();
            ArrayList uris = new ArrayList();
            for (ImageItem imageItem : list) {
                uris.add(imageItem.uri);
            }
            super.start(activity, handler, uris);
        }
    }
}
