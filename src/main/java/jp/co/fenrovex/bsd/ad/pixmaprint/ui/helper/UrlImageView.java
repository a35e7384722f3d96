/*
 * Shows a thumbnail for an item keyed by a String tag. It tries a cached bitmap first, then fixed
 * icons for folders and PDF, Word, Excel and PowerPoint types, and a placeholder when there is no
 * URL. Otherwise it clears the image and starts an ImageLoadTask on the thread pool. The task
 * downloads the bitmap, stores it in the memory cache and as a JPEG file. On the main thread it
 * passes either the download or the placeholder to the callback with the tag. The task never sets
 * this view's image; the callback must.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import app.print.mobile.client.core.main.R;
import cloud.valvolia.ccs.CloudServiceClient;
import app.print.context.PrinterHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

public class UrlImageView extends AppCompatImageView {
    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void load(String requestUrl, Object tag, String mimeType, ProgressBar pBar, ImageLoadTask.ImageLoadCallback callback)
    {
        // Locking on the view serializes concurrent load calls for the same view.
        synchronized (this)
        {
            if (tag == null) {
                // Skip if nothing to do
                return;
            }
            // The tag is stored before any early return, so a later callback can compare its key
            // with the view's current tag.
            this.setTag(tag);

            // Check if in cache
            Bitmap cachedBmp = PrinterHelper.loadCachedBitmap((String)tag);
            if (null != cachedBmp) {
                setImageBitmap(cachedBmp);

                // pBar must be non-null on every path that returns here.
                pBar.setVisibility(INVISIBLE);
                setVisibility(VISIBLE);
                return;
            }

            // If specific mimeType, do not load Url. Display specific image by the file type.
            Resources res = getResources();
            // mimeType must not be null, since switching on a null String throws
            // NullPointerException. Types not listed fall through to URL loading.
            switch (mimeType)
            {
                case "text/directory":
                    setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.file_img_loc));
                    pBar.setVisibility(INVISIBLE);
                    setVisibility(VISIBLE);
                    return;
                case "application/pdf":
                    setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.file_img_pdf));
                    pBar.setVisibility(INVISIBLE);
                    setVisibility(VISIBLE);
                    return;
                case "application/msword":
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.file_img_word));
                    pBar.setVisibility(INVISIBLE);
                    setVisibility(VISIBLE);
                    return;
                case "application/vnd.ms-excel":
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.file_img_xls));
                    pBar.setVisibility(INVISIBLE);
                    setVisibility(VISIBLE);
                    return;
                case "application/vnd.ms-powerpoint":
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.file_img_ppt));
                    pBar.setVisibility(INVISIBLE);
                    setVisibility(VISIBLE);
                    return;
            }

            if (requestUrl == null) {
                // Display placeholder
                setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.placeholder));
                pBar.setVisibility(INVISIBLE);
                setVisibility(VISIBLE);
                return;
            }

            // Clears any previous bitmap so it is not left showing while the download runs; the
            // progress bar is left as the caller set it.
            setImageBitmap(null);

            ImageLoadTask imageLoadTask = new ImageLoadTask(tag,  callback);
            // The placeholder is decoded here, on the calling thread, so the task can return it if
            // the download yields nothing.
            ImageRequest request = new ImageRequest(requestUrl, BitmapFactory.decodeResource(res, R.drawable.placeholder));
            try {
                // If the pool rejects the task, no load happens and the callback is never invoked.
                imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            } catch (RejectedExecutionException e) {
            }
        }

    }
    public static class ImageRequest {
        public String url;
        public Bitmap placeholder;

        public ImageRequest(String url, Bitmap placeholder) {
            this.url = url;
            this.placeholder = placeholder;
        }
    }
    /**
     * Runs one download per instance; key is the tag handed back to the callback, and callback
     * must be non-null for onPostExecute.
     */
    public static class ImageLoadTask extends AsyncTask<ImageRequest, Void, Bitmap> {
        public interface ImageLoadCallback {
            void  onImageLoaded(Object tag, Bitmap bitmap);
        }

        public final Object key;
        public final ImageLoadCallback callback;
        public ImageLoadTask(Object key, ImageLoadCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        @Override
        public Bitmap doInBackground(ImageRequest... params) {
            // Only the first request is used; any further ones are ignored.
            ImageRequest request = params[0];
            Bitmap bitmap = CloudServiceClient.downloadBitmap(request.url);

            String cacheKey = (String) key;
            FileOutputStream cacheOutput = null;
            // Caching happens only with both a key and a downloaded bitmap; a placeholder result
            // is never cached.
            if (null != cacheKey && null != bitmap) {
                // Put in cache
                PrinterHelper.bitmapCache.put(cacheKey, bitmap);

                // Save file
                try {
                    // The disk file name is the cache directory joined with the last two path
                    // segments of the key.
                    cacheOutput = new FileOutputStream(PrinterHelper.cacheDir
                            + PrinterHelper.getLastTwoPathSegments(cacheKey));
                    // Quality 100 JPEG; if writing fails the bitmap stays in the memory cache
                    // only.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, cacheOutput);
                } catch (IOException ignored) {
                    // File is not saved to the disk cache.
                } finally {
                    try {
                        if (null != cacheOutput)
                            cacheOutput.close();
                    } catch (IOException ignored) {}
                }
            }

            // The callback always gets a bitmap when the placeholder decoded, even if the download
            // failed.
            return bitmap != null ? bitmap : request.placeholder;
        }
        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so the callback may update views directly.
            this.callback.onImageLoaded(key, bitmap);
        }
    }
}
