/*
 * Builds 100x100 thumbnails for gallery items on a background thread and feeds them to a list
 * adapter. startLoading copies the items, sizes the cache (at most 200) and runs the task;
 * onPreExecute allocates the bitmap ring. doInBackground first walks every item so each gets a
 * thumbnail file, serving queued positions between items, then sleeps until woken or stopped.
 * setWindow and requestPosition push positions onto a stack and wake the worker; loadNextPending
 * pops one, decodes it, stores it in the ring and publishes progress. Queues and wake flags are
 * guarded by the task's monitor, the ring by its own.
 */
package app.gallery.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import bitmap.decode.UriBitmapLoader;
import app.print.image.ImageUtil;

import java.util.ArrayList;
import java.util.Stack;

public class ThumbnailLoadTask extends AsyncTask<Void, Boolean, Void> {

    public ArrayList<GalleryItem> items = new ArrayList();

    /**
     * A stack, so the last position pushed is decoded first.
     */
    public Stack<Integer> pendingPositions = new Stack();

    /**
     * Same positions in push order; used to rebuild the stack after the cache shrinks and to skip
     * repeats in requestPosition. Popping does not remove entries here.
     */
    public ArrayList<Integer> queuedPositions = new ArrayList();

    /**
     * Fixed-size ring of decoded bitmaps keyed by item position, overwritten round-robin.
     */
    public BitmapRing bitmapCache = new BitmapRing();

    public BaseAdapter adapter;

    public ContentResolver contentResolver;

    public boolean running;

    public boolean stopped;

    /**
     * Set when memory could not be recovered and the worker has quit.
     */
    public boolean outOfMemory;

    /**
     * Lets wait() in doInBackground tell a real wake-up from a spurious one; reset after each
     * wake.
     */
    public boolean wakeRequested;

    /**
     * Size of the visible window; shrinkCache gives up once the cache would fall below it.
     */
    public int minCapacity;

    public int cacheCapacity;

    /**
     * Visible window: positions from firstVisible up to but excluding lastVisible count as inside
     * in loadNextPending.
     */
    public int firstVisible = 0;

    public int lastVisible = 0;

    /**
     * Counts progress updates since the last refresh; a value of 3 forces the next one to refresh.
     */
    public int progressCount;

    /**
     * Used when starting, cancelling and finishing so no stale positions or bitmaps survive a run.
     */
    public final void clearQueues() {
        synchronized (this) {
            this.pendingPositions.clear();
            this.queuedPositions.clear();
            this.bitmapCache.recycle();
        }
    }

    /**
     * Linear scan of the ring's keys; null when the task is not running or the ring is not
     * allocated.
     */
    public Bitmap getCachedBitmap(int position) {
        if (!this.running) {
            return null;
        }
        BitmapRing bitmapRing = this.bitmapCache;
        synchronized (bitmapRing) {
            if (!bitmapRing.initialized || bitmapRing.bitmaps == null) {
                return null;
            }
            for (int slot = 0; slot < bitmapRing.capacity; slot++) {
                if (bitmapRing.keys[slot] == position) {
                    return bitmapRing.bitmaps[slot];
                }
            }
            return null;
        }
    }

    /* First walks all items to create missing thumbnails, then serves requested positions until stopped. */
    @Override
    public Void doInBackground(Void... params) {
        // Index of the next item in the initial walk over all items.
        int i = 0;
        while (i < this.items.size()) {
            if (this.stopped) {
                return null;
            }
            // Queued positions are served before each background item so visible thumbnails appear
            // first.
            while (this.pendingPositions.size() != 0) {
                if (this.stopped) {
                    return null;
                }
                try {
                    loadNextPending();
                } catch (OutOfMemoryError e) {
                    e.toString();
                    // If the cache cannot shrink any further, the task ends with outOfMemory set.
                    if (!shrinkCache()) {
                        this.bitmapCache.recycle();
                        BaseAdapter baseAdapter = this.adapter;
                        if (baseAdapter != null) {
                            publishProgress(new Boolean[]{Boolean.valueOf(true)});
                        }
                        this.outOfMemory = true;
                        return null;
                    }
                }
            }
            publishProgress(new Boolean[]{Boolean.valueOf(true)});
            if (this.stopped) {
                return null;
            }
            try {
                // The return value is dropped; this pass only makes sure each item has a saved
                // thumbnail.
                loadThumbnail(i, false);
            } catch (OutOfMemoryError e) {
                e.toString();
                System.gc();
            }
            i++;
        }
        // After the walk the worker stays alive to serve new requests until stopped.
        while (!this.stopped) {
            while (this.pendingPositions.size() != 0) {
                if (this.stopped) {
                    return null;
                }
                try {
                    loadNextPending();
                } catch (OutOfMemoryError e) {
                    e.toString();
                    if (!shrinkCache()) {
                        this.bitmapCache.recycle();
                        BaseAdapter baseAdapter = this.adapter;
                        if (baseAdapter != null) {
                            publishProgress(new Boolean[]{Boolean.valueOf(true)});
                        }
                        this.outOfMemory = true;
                        return null;
                    }
                }
            }
            publishProgress(new Boolean[]{Boolean.valueOf(true)});
            try {
                synchronized (this) {
                    // The loop guards against spurious wake-ups; clearing the flag afterwards
                    // makes the next wait block again.
                    while (!this.wakeRequested && !this.stopped) {
                        wait();
                    }
                    this.wakeRequested = false;
                }
            } catch (InterruptedException ignored) {
            }
        }
        return null;
    }

    /**
     * Looks in the ring first, then the item's stored thumbnail URI, then a fresh URI from
     * ImageUtil, and otherwise decodes the original and tries to save it as a new thumbnail.
     */
    public final Bitmap loadThumbnail(int position, boolean keepResult) {
        if (position < 0) {
            return null;
        }
        // Rejects positions at or past the end of the list.
        if (position + 1 > this.items.size()) {
            return null;
        }
        Bitmap cachedBitmap = getCachedBitmap(position);
        if (cachedBitmap != null) {
            return cachedBitmap;
        }
        Uri thumbnailUri = this.items.get(position).thumbnailUri;
        if (thumbnailUri == null) {
            thumbnailUri = ImageUtil.getFreshThumbnailUri(ImageUtil.getDisplayName(this.contentResolver, this.items.get(position).uri), this.items.get(position).dateAdded);
            if (thumbnailUri == null) {
                // force the next progress update to refresh the adapter
                this.progressCount = 3;
                GalleryItem galleryItem = this.items.get(position);
                if (galleryItem == null) {
                    return null;
                }
                Uri itemUri = galleryItem.uri;
                if (itemUri == null) {
                    return null;
                }
                Uri newThumbnailUri = ImageUtil.getThumbnailUri(ImageUtil.getDisplayName(this.contentResolver, itemUri), galleryItem.dateAdded);
                // With no target to save to, the original is decoded and returned unsaved,
                // whatever keepResult is.
                if (newThumbnailUri == null) {
                    try {
                        Bitmap decodeThumbnail = new UriBitmapLoader(this.contentResolver, galleryItem.uri).decodeThumbnail(ImageUtil.checkImageUri(this.contentResolver, galleryItem.uri), 100, 100);
                        if (!galleryItem.upsideDown) {
                            return decodeThumbnail;
                        }
                        return ImageUtils.rotateBitmap(decodeThumbnail, 180.0f);
                    } catch (Exception e) {
                        e.toString();
                        return null;
                    } catch (OutOfMemoryError e) {
                        e.toString();
                        System.gc();
                        return null;
                    }
                }
                Bitmap decodedThumbnail;
                try {
                    decodedThumbnail = new UriBitmapLoader(this.contentResolver, galleryItem.uri).decodeThumbnail(ImageUtil.checkImageUri(this.contentResolver, galleryItem.uri), 100, 100);
                } catch (Exception e) {
                    e.toString();
                    decodedThumbnail = null;
                }
                if (decodedThumbnail == null) {
                    return null;
                }
                Bitmap bitmap = decodedThumbnail;
                try {
                    if (galleryItem.upsideDown) {
                        bitmap = ImageUtils.rotateBitmap(decodedThumbnail, 180.0f);
                    }
                    // Saved at quality 90; only on success is the URI recorded, so later calls
                    // read the saved file instead of decoding the original again.
                    ImageUtils.saveBitmap(this.contentResolver, newThumbnailUri, bitmap, 90);
                    galleryItem.thumbnailUri = newThumbnailUri;
                } catch (Exception e) {
                    // the thumbnail is still returned when it could not be saved
                } catch (OutOfMemoryError e) {
                    e.toString();
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    System.gc();
                }
                // When keepResult is false only the saved file matters, so null is returned.
                if (keepResult) {
                    return bitmap;
                }
                return null;
            }
            // A found URI is remembered so later calls skip the lookup.
            this.items.get(position).thumbnailUri = thumbnailUri;
        }
        try {
            return new UriBitmapLoader(this.contentResolver, thumbnailUri).decodeThumbnail(0, 100, 100);
        } catch (Exception e) {
            e.toString();
            // cachedBitmap is null here, so a failed decode yields null.
            return cachedBitmap;
        }
    }

    /**
     * Returns false when not running or when no bitmap could be made; true otherwise, including an
     * empty stack.
     */
    public final boolean loadNextPending() {
        if (!this.running) {
            return false;
        }
        if (this.pendingPositions.size() == 0) {
            return true;
        }
        int intValue;
        synchronized (this) {
            // Checked again under the lock because setWindow may clear the stack after the
            // unlocked size check.
            if (this.pendingPositions.size() == 0) {
                intValue = -1;
            } else {
                intValue = this.pendingPositions.pop().intValue();
            }
        }
        if (intValue < 0) {
            return true;
        }
        Bitmap bitmap = loadThumbnail(intValue, true);
        if (bitmap == null) {
            return false;
        }
        BitmapRing bitmapRing = this.bitmapCache;
        synchronized (bitmapRing) {
            boolean canStore = bitmapRing.initialized && intValue >= 0 && bitmapRing.bitmaps != null;
            if (canStore) {
                // Wraps the write slot: with capacity 4, the fifth bitmap goes to slot 0 and
                // replaces the oldest.
                if (bitmapRing.position >= bitmapRing.capacity) {
                    bitmapRing.position = 0;
                }
                bitmapRing.keys[bitmapRing.position] = intValue;
                bitmapRing.bitmaps[bitmapRing.position] = bitmap;
                bitmapRing.position++;
            }
        }
        // E.g. window 10 to 20: position 15 sends an ordinary update, 20 a forced one, 25 none.
        boolean insideWindow = this.firstVisible <= intValue && intValue < this.lastVisible;
        if (insideWindow) {
            publishProgress(new Boolean[]{Boolean.valueOf(false)});
        } else if (intValue == this.lastVisible) {
            publishProgress(new Boolean[]{Boolean.valueOf(true)});
        }
        return true;
    }

    /* Halves the cache after running out of memory and requeues the wanted positions. */
    public final boolean shrinkCache() {
        // Halving is kept even on failure; e.g. capacity 200 with minCapacity 30 goes 100, 50,
        // then 25 and gives up.
        int i = this.cacheCapacity / 2;
        this.cacheCapacity = i;
        if (i < this.minCapacity) {
            return false;
        }
        this.bitmapCache.recycle();
        BaseAdapter baseAdapter = this.adapter;
        if (baseAdapter != null) {
            publishProgress(new Boolean[]{Boolean.valueOf(true)});
        }
        try {
            this.bitmapCache.allocate(this.cacheCapacity);
            synchronized (this) {
                this.pendingPositions.clear();
                // Re-pushing in queue order restores the stack setWindow built, already loaded
                // positions included.
                for (i = 0; i < this.queuedPositions.size(); i++) {
                    this.pendingPositions.push(this.queuedPositions.get(i));
                }
            }
            return true;
        } catch (OutOfMemoryError e) {
            e.toString();
            return false;
        }
    }

    /**
     * Sets stopped and wakes the waiting worker under the monitor, returning at once if already
     * stopped; the task is cancelled only while its status is RUNNING.
     */
    public void cancelLoading() {
        if (this.running) {
            try {
                synchronized (this) {
                    if (!this.stopped) {
                        this.stopped = true;
                        notifyAll();
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                e.toString();
            }
            if (getStatus() != Status.RUNNING) {
                return;
            }
            if (!isCancelled()) {
                cancel(true);
            }
        }
    }

    /**
     * Collapses the window to one position and wakes the worker; a position already in
     * queuedPositions is skipped until setWindow clears the queues.
     */
    public void requestPosition(int position) {
        synchronized (this) {
            if (this.running) {
                if (position >= 0) {
                    if (!this.queuedPositions.contains(Integer.valueOf(position))) {
                        this.firstVisible = position;
                        this.lastVisible = position;
                        enqueue(position);
                        try {
                            synchronized (this) {
                                this.wakeRequested = true;
                                notifyAll();
                            }
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                }
            }
        }
    }

    public void setWindow(int first, int last) {
        synchronized (this) {
            if (this.running) {
                if (first >= 0 && first <= last) {
                    this.firstVisible = first;
                    this.lastVisible = last;
                    // The whole visible range must fit in the cache, which sets the floor for
                    // shrinkCache.
                    this.minCapacity = (last - first) + 1;
                    synchronized (this) {
                        this.pendingPositions.clear();
                        this.queuedPositions.clear();
                    }
                    // Neighbours fill the capacity left over beyond the window. E.g. capacity 20,
                    // window 5 to 9: offset starts at 7, pushing 16 down to 10 and 0 up to 4
                    // (negatives skipped), then 9 down to 5, so pops go 5 to 9, then 10, 4, 11, 3
                    // and so on. A window wider than the cache gives offset at most 0, so only
                    // visible positions are queued.
                    int offset = (this.cacheCapacity - ((last - first) + 1)) / 2;
                    while (true) {
                        if (offset >= 1) {
                            // neighbours of the visible range, nearest ones pushed last
                            int before = first - offset;
                            int after = last + offset;
                            if (before >= 0) {
                                enqueue(before);
                            }
                            if (after < this.items.size()) {
                                enqueue(after);
                            }
                            offset--;
                        } else {
                            // visible positions go on top, the first visible one is popped first
                            while (last >= first) {
                                enqueue(last);
                                last--;
                            }
                            try {
                                synchronized (this) {
                                    this.wakeRequested = true;
                                    notifyAll();
                                }
                            } catch (Exception e) {
                                e.toString();
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the stack and the list in step; no duplicate check here.
     */
    public final void enqueue(int position) {
        this.pendingPositions.push(Integer.valueOf(position));
        this.queuedPositions.add(Integer.valueOf(position));
    }

    /**
     * Ignored when the adapter or resolver is null or the list is empty. An AsyncTask runs only
     * once, so each run needs a new instance.
     */
    public void startLoading(ContentResolver contentResolver, BaseAdapter baseAdapter, ArrayList<GalleryItem> newItems) {
        if (baseAdapter != null && contentResolver != null && newItems.size() != 0) {
            this.cacheCapacity = Math.min(newItems.size(), 200);
            clearQueues();
            this.items.clear();
            for (int i = 0; i < newItems.size(); i++) {
                this.items.add(newItems.get(i));
            }
            this.adapter = baseAdapter;
            // Set before execution so window and position requests are accepted right away.
            this.running = true;
            this.contentResolver = contentResolver;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // A cancelled run ends the same way as a finished one: not running, queues and ring
        // released.
        this.running = false;
        clearQueues();
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.running = false;
        clearQueues();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.progressCount = 1;
        this.stopped = false;
        synchronized (this) {
            this.wakeRequested = false;
        }
        // The ring is allocated on the UI thread before doInBackground reads or writes it.
        this.bitmapCache.allocate(this.cacheCapacity);
        this.outOfMemory = false;
    }

    /* Refreshes the adapter at once for forced updates, otherwise only every third update. */
    @Override
    public void onProgressUpdate(Boolean[] values) {
        if (!this.stopped) {
            if (this.adapter != null) {
                // Trace of ordinary updates: count 1 becomes 2, then 3, and the third refreshes
                // and resets to 1.
                if (this.progressCount >= 3 || values[0].booleanValue()) {
                    this.adapter.notifyDataSetChanged();
                    this.progressCount = 1;
                    return;
                }
                this.progressCount++;
            }
        }
    }
}
