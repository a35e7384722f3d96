/*
 * Decodes images from a list of content URIs on a background AsyncTask thread, one request at a
 * time, and keeps only the latest decoded bitmap for the UI to pick up. start copies the URI list,
 * marks the loader active and launches the task. enqueue replaces any waiting request and wakes
 * the worker through this object's monitor. The worker decodes the image, stores a LoadResult and
 * posts handler message 1; isLoaded and getBitmap read that result under the same lock. stop wakes
 * the worker and cancels the task, and the listener passed to stop is then told the loader
 * finished.
 */
package app.gallery.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import bitmap.decode.ThumbnailTask;
import bitmap.decode.UriBitmapLoader;
import bitmap.decode.ScaledBitmapTask;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Bitmapを非同期処理で読み込むクラス.
 * 
 */
public class AsyncBitmapLoader extends AsyncTask<Void, Void, Boolean> {

	public interface LoadListener {
		void onFinished();
	}

	public static class LoadRequest {
		public int index;
		public int width;
		public int height;
		public int mode;
		public boolean rotate;

		public LoadRequest(int index, int width, int height, int mode, boolean rotate) {
			this.index = index;
			this.width = width;
			this.height = height;
			this.mode = mode;
			this.rotate = rotate;
		}
	}

	public static class LoadResult {
		public int position;
		public Bitmap bitmap;
		public boolean success;
	}

	public boolean active;

	public String cacheKey;

	public Activity activity;
	public Handler handler = null;

	/**
	 * Acts as a one-slot queue: enqueue clears it before pushing, so only the newest request
	 * waits. It is read and written under this object's lock.
	 */
	public Stack<LoadRequest> requests = new Stack<LoadRequest>();
	public ArrayList<Uri> uris = new ArrayList<Uri>();

	/**
	 * Set by enqueue and cleared by the worker after it wakes, so a request that arrives while the
	 * worker is decoding is not missed when the worker goes back to wait.
	 */
	public boolean pending;

	/**
	 * Holds only the latest decoded image; each storeResult replaces it, so asking for an earlier
	 * position returns false or null.
	 */
	public LoadResult result = null;

	/**
	 * Soft references let the system reclaim thumbnails under memory pressure; entries are keyed
	 * by URI index.
	 */
	public HashMap<Integer, SoftReference<Bitmap>> thumbnailCache = new HashMap<Integer, SoftReference<Bitmap>>();

	public boolean stopped;

	public LoadListener listener;

	public AsyncBitmapLoader() {
		this.cacheKey = null;
	}

	public AsyncBitmapLoader(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	/**
	 * キューされたイメージが読み込みまで終わっているかどうかを調べる.
	 */
	public boolean isLoaded(int position) {
		// Returns true only while the task is active and the stored result belongs to this
		// position and was decoded rather than replaced by the placeholder.
		synchronized (this) {
			if (!active)
				return false;
			if (result == null)
				return false;
			if (position != result.position)
				return false;
			return result.success;
		}
	}

	/**
	 * 読み込んだイメージを取得する.
	 */
	public Bitmap getBitmap(int position) {
		synchronized (this) {
			if (!active)
				return null;
			if (result == null)
				return null;
			if (position != result.position)
				return null;
			return result.bitmap;
		}
	}

	@SuppressWarnings({"UnusedAssignment"})
	@Override
	public Boolean doInBackground(Void parm1[]) {
		if (active == false)
			return false;
		// The outer loop drains requests, then sleeps until enqueue sets pending or stop sets
		// stopped; a failed load ends the task with false.
		while (stopped == false) {
			while (requests.size() != 0) {
				if (stopped)
					return true;
				LoadRequest request = null;
				synchronized (this) {
					if (requests.size() != 0)
						request = requests.pop();
				}
				if (request == null)
					continue;
				if (loadRequest(request) == false)
					return false;
				publishProgress();
			}
			// cancel(true) from stop interrupts this thread; the swallowed InterruptedException
			// drops back to the outer loop, which then sees stopped and returns true.
			try {
				synchronized (this) {
					while (pending == false) {
						if (stopped)
							break;
						// ロックを外して待機
						// 　notify()で復活
						// 　ロックの再獲得後に以降の処理を実行
						this.wait();
					}
					pending = false;
				}
			} catch (InterruptedException e) {
			}
		}

		return true;
	}

	/**
	 * Decodes a scaled bitmap for the given URI index synchronously on the caller's thread without
	 * looking in thumbnailCache first. Only the first bitmap produced for a position is cached;
	 * later ones are returned without replacing the entry.
	 */
	public final Bitmap loadThumbnail(int position, int width, int height) {
		Bitmap bitmap;
		SoftReference<Bitmap> bitmapRef = null;
		UriBitmapLoader loader =
			new UriBitmapLoader(activity.getContentResolver(), uris.get(position), cacheKey);
		bitmap = loader.produceSynchronously(
			new ScaledBitmapTask(loader, width, height)
		);
		if (bitmap == null) return null;
		if (thumbnailCache.containsKey(position)) return bitmap;
		bitmapRef = new SoftReference<>(bitmap);
		thumbnailCache.put(position, bitmapRef);
		return bitmap;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();

		// Clearing active makes isLoaded and getBitmap stop returning the last result.
		synchronized (this) {
			active = false;
			requests.clear();
		}

		if (listener != null)
			listener.onFinished();
	}

	@SuppressWarnings("bitmap")
	@Override
	public void onPostExecute(Boolean param) {
		super.onPostExecute(param);

		synchronized (this) {
			active = false;
			requests.clear();
		}

		// On failure the listener is not called. Instead message 2 is sent to the handler, unless
		// the activity is finishing or no handler was given.
		if (!param) {
			do {
				if (activity.isFinishing())
					break;
				if (handler == null)
					break;
				handler.sendEmptyMessage(2);
				return;
			} while (false);
			return;
		}

		if (listener != null)
			listener.onFinished();
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		// Runs on the UI thread before doInBackground, so a loader stopped earlier starts fresh
		// and no stale listener is kept.
		stopped = false;
		synchronized (this) {
			pending = false;
		}
		listener = null;
	}

	@Override
	public void onProgressUpdate(Void... values) {
		if (stopped)
			return;
		if (handler == null)
			return;
		handler.sendEmptyMessage(1);
	}

	public boolean enqueue(int index, int width, int height, int mode, boolean rotate) {
		synchronized (this) {
			if (active == false)
				return false;
			if (index < 0)
				return false;
			if (width <= 0)
				return false;
			if (height <= 0)
				return false;
			if (mode < 0)
				return false;

			LoadRequest request = new LoadRequest(index, width, height, mode, rotate);

			// Drops any request not yet taken so the worker goes straight to the newest one; while
			// scrolling fast, only the last position asked for is decoded.
			requests.clear();
			requests.push(request);

			try {
				synchronized (this) {
					pending = true;
					this.notifyAll();
				}
			} catch (Exception e) {
				e.toString();
			}
		}

		return true;
	}

	@SuppressWarnings({"UnusedAssignment", "unused"})
	public boolean loadRequest(LoadRequest request) {
		boolean success = true;
		Bitmap bitmap = null;
		try {
			UriBitmapLoader loader = new UriBitmapLoader(
				activity.getContentResolver(),
				uris.get(request.index),
				cacheKey
			);
			// Mode 0 decodes scaled to the requested size; any other mode goes through
			// ThumbnailTask.
			if (request.mode == 0) {
				bitmap = loader.decodeScaled(request.width, request.height);
			} else {
				bitmap = loader.produceSynchronously(
					new ThumbnailTask(loader, request.width, request.height)
				);
			}
			if (bitmap != null) {
				if (request.rotate) {
					bitmap = ImageUtils.rotateBitmap(bitmap, 180);
				}
			}
			// A failed decode still yields an image, the framework drawable, but it is stored with
			// success false so isLoaded reports it as not loaded.
			if (bitmap == null) {
				// built-in placeholder drawable of the Android framework
				bitmap = BitmapFactory.decodeResource(activity.getResources(), 17301533);
				success = false;
			}
		} catch (Exception e) {
			e.toString();
			// An exception or out-of-memory error leaves bitmap null, making this method return
			// false, which ends doInBackground with a failure.
			bitmap = null;
			System.gc();
		} catch (OutOfMemoryError e) {
			e.toString();
			bitmap = null;
			System.gc();
		}

		if (bitmap == null)
			return false;

		storeResult(request.index, bitmap, success);

		return true;
	}

	@SuppressWarnings("UnusedAssignment")
	public void start(Activity activity, Handler handler, ArrayList<Uri> uris) {
		this.activity = activity;
		this.handler = handler;

		// Copies the list so that later changes to the caller's list do not shift the indices used
		// by queued requests.
		this.uris.clear();
		for (int i = 0; i < uris.size(); i++)
			this.uris.add(uris.get(i));

		requests.clear();

		active = true;

		// The thread pool executor lets this long-running task run alongside other AsyncTasks
		// instead of holding the serial executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void stop(LoadListener callback) {
		// Does nothing before start or after the task has finished; a second stop returns before
		// cancelling again.
		if (active == false)
			return;

		listener = callback;

		try {
			synchronized (this) {
				if (stopped)
					return;
				stopped = true;
				this.notifyAll();
			}
		} catch (Exception e) {
			e.toString();
		}

		if (isCancelled() == false)
			cancel(true);
	}

	@SuppressWarnings("bitmap")
	public void storeResult(int position, Bitmap bitmap, boolean success) {
		synchronized (this) {
			result = new LoadResult();
			result.position = position;
			result.bitmap = bitmap;
			result.success = success;
		}
	}
}
