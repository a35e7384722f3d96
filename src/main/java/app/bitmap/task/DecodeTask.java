/*
 * Decodes one request with the shared BitmapDecoder: support check, cache key, cache lookup, then
 * decoding at the thumbnail size, orientation fix and caching. The holder ends in state 0 with a
 * result or state 2 without one, and a set listener gets it on the main thread through a
 * DeliverTask.
 */
package app.bitmap.task;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bitmap.BitmapDecoder;
import app.bitmap.BitmapResult;
import app.bitmap.callback.ResultCallback;
import app.bitmap.callback.holder.RequestHolder;
import app.log.Log2;
import app.storage.DeviceInfo;
import app.support.util.AppHelper;
import app.task.CancelableTask;

import java.lang.ref.WeakReference;

/**
 * 비트맵 디코딩.
 */
public class DecodeTask extends CancelableTask {

    @NonNull
    public final RequestHolder holder;

    @NonNull
    public final Handler handler;

    @Nullable
    public DecodeListener listener;

    /** 요청 모드 */
    public final int mode;

    public DecodeTask(@Nullable ResultCallback callback, @Nullable SparseArray<Object> params, int mode) {
        handler = new Handler(Looper.getMainLooper());
        // Every holder gets id 0, and the callback is held weakly, so delivery stops once it has
        // been collected.
        holder = new RequestHolder(0, 0);
        holder.callbackRef = null;
        holder.callbackRef = new WeakReference<>(callback);
        holder.params = params;
        this.mode = mode;
    }

    @Override
    public void run() {

        // A task cancelled before starting returns here, outside the try, so nothing is posted.
        if (super.isCanceled()) {
            return;
        }

        try {
            holder.state = 1;

            if (super.isCanceled()) {
                return;
            }

            // Created on first use and kept in a static field for all later tasks.
            BitmapDecoder decoder = BitmapDecoder.instance;
            if (decoder == null) {
                decoder = new BitmapDecoder();
                BitmapDecoder.instance = decoder;
            }

            SparseArray<Object> params = holder.params;
            BitmapResult result = null;

            if (decoder.isSupported(params, mode)) {

                String cacheKey = decoder.createCacheKey(params, mode);
                Bitmap bitmap = null;

                // A null key (no params, or a negative position or document id) skips decoding,
                // and the request fails.
                if (cacheKey != null) {
                    bitmap = decoder.loadCachedBitmap(cacheKey, mode);

                    if (bitmap == null) {
                        Rect rect = decoder.getThumbnailRect(params, mode);
                        Bitmap tempBitmap = decoder.decodeBitmap(
                                params, rect != null ? rect.width() : 0, rect != null ? rect.height() : 0, mode);
                        // Orientation comes from the file path at params key 8.
                        int exifOrientation = params != null
                                ? DeviceInfo.getExifOrientation(AppHelper.getStringValue(params, 8)) : 1;
                        // Mode 0 fills the target by cropping the centre: a 200x100 bitmap at
                        // 96x96 scales by 0.96 from a 100x100 square at x=50; mode 1 fits inside
                        // the target.
                        bitmap = decoder.transformBitmap(
                                tempBitmap, exifOrientation, rect != null ? rect.width(): 0, rect != null ? rect.height() : 0, mode);

                        decoder.cacheBitmap(cacheKey, bitmap, mode);
                    }
                }

                if (bitmap != null) {
                    result = new BitmapResult();
                    result.bitmap = bitmap;
                }
            }

            // A cancel after decoding drops the result, but the finally block still posts the
            // holder in state 1.
            if (super.isCanceled()) {
                return;
            }

            if (result != null) {
                holder.result = result;
                holder.state = 0;
            } else {
                Log2.logError(DecodeTask.class, "run", "findOrCreateBitmap() = null");
                holder.state = 2;
            }
        } finally {
            if (listener != null) {
                DecodeListener listener = this.listener;
                RequestHolder holder = this.holder;
                handler.post(new DeliverTask(this, holder, listener));
            }
        }
    }

    public interface DecodeListener {
    }
}
