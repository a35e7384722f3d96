/*
 * Shows one image in an ImageSurfaceView that the user can pan and zoom, optionally inside a
 * trimming frame, and decodes the image off the main thread. setImageData records the URI,
 * trimming flag, orientation and saved rect, and startLoading posts a BitmapLoadTask to a
 * background HandlerThread. That task reads the full image size, decodes a bitmap scaled to the
 * view, and posts ViewerLoadRunnable or ViewerLoadErrorRunnable to the main looper. LayoutWatcher
 * reacts to size changes of the image view: it records viewRect, refreshes the rects from the
 * current TrimmingMode, and applies either the saved rect or the default matrix. The public fields
 * are shared with the listener and runnable classes, which receive this fragment, and pendingLoads
 * is guarded by synchronizing on the fragment.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.viewer.listeners.ViewerGestureListener;
import app.ui.viewer.listeners.ViewerScaleListener;
import app.ui.viewer.listeners.ViewerTouchListener;
import app.ui.viewer.listeners.ViewerLoadRunnable;
import app.ui.viewer.listeners.ViewerLoadErrorRunnable;
import app.print.context.PrinterHelper;
import app.gallery.bitmap.ImageItem;
import bitmap.decode.UriBitmapLoader;

import java.io.InputStream;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ImageSurfaceView;

public class ViewerFragment extends Fragment {

	public ImageSurfaceView imageView = null;
	public ProgressBar progressBar = null;

	public Uri imageUri = null;
	public Bitmap bitmap = null;
	public RectF savedRect = null;
	public Matrix matrix = null;
	public float scale = 0f;
	public float aspectRatio = 0f;
	/**
	 * Stays -1 until setOrientation runs; onCreateView passes it on so a recreated view keeps the
	 * rotation.
	 */
	public int orientation = -1;
	public Integer paddingColor = null;
	public boolean zOrderOnTop = false;

	/**
	 * Set in onAttach; until then setImageData parks its data in the fragment arguments instead of
	 * loading.
	 */
	public boolean attached = false;
	public LayoutWatcher layoutWatcher = null;
	/**
	 * The image view's size in pixels, recorded on layout; NoTrimmingState fits originalRect into
	 * it.
	 */
	public RectF viewRect = new RectF();
	/**
	 * The full-resolution image size from decodeImageBounds; getCurrentRect and applySavedRect
	 * scale between this and originalRect.
	 */
	public RectF imageBounds = null;
	public RectF originalRect = null;
	public RectF trimRect = null;
	public RectF fitRect = null;
	public RectF defaultRect = null;

	public ScaleGestureDetector scaleDetector = null;
	public GestureDetector gestureDetector = null;

	public boolean hasPendingFlag = false;
	public ValueAnimator matrixAnimator = null;

	public HandlerThread loadThread = null;
	/**
	 * Number of queued load tasks; incremented by startLoading and decremented by BitmapLoadTask.
	 * The image counts as ready only when it is back at zero.
	 */
	public int pendingLoads = 0;

	private static final String ARGS_IMAGE_DATA = "ViewerFragment.ARGS_IMAGE_DATA";
	private static final String KEY_IMAGE_DATA = "ViewerFragment.KEY_IMAGE_DATA";

	// Trimming state
	public TrimmingMode trimmingState = new NoTrimmingState();

	/**
	 * Dereferences imageView, so it may only be called once onCreateView has run.
	 */
	public boolean isImageReady() {
		return (pendingLoads == 0) && (imageView.bitmap != null);
	}

	/**
	 * Returns silently before the view or load thread exists. Otherwise it hides the image, shows
	 * progress and queues a task. Calling twice makes pendingLoads 2: the first task sees 2,
	 * counts down to 1 and quits, and the second sees 1 and decodes, so only the newest request
	 * does work.
	 */
	public final void startLoading() {
		if (getView() == null) return;
		if (loadThread == null) return;

		synchronized (this) {
			pendingLoads++;
		}

		progressBar.setVisibility(View.VISIBLE);
		imageView.bitmap = null;
		imageView.setVisibility(View.INVISIBLE);

		Looper looper = loadThread.getLooper();
		if (looper != null) {
			Handler handler = new Handler(looper);
			handler.post(new BitmapLoadTask());
		}
	}

	/**
	 * Needs both a loaded image and a laid-out view, because TrimmingState reads the view's frame
	 * rect and NoTrimmingState reads viewRect and originalRect.
	 */
	public final void refreshRects() {

		if (!isImageReady()) return;
		if (!layoutWatcher.ready) return;

		trimRect = trimmingState.getTrimRect();
		fitRect = trimmingState.getFitRect();
		defaultRect = trimmingState.getDefaultRect();
	}

	/**
	 * Copies the argument so later edits by the caller cannot move the image; the view then shares
	 * this copy and redraws.
	 */
	public final void setDisplayMatrix(Matrix newMatrix) {
		matrix = new Matrix(newMatrix);
		imageView.matrix = matrix;
		imageView.drawFrame();
	}

	/**
	 * trimRect is refreshed first because TrimmingState.getDefaultMatrix reads it.
	 */
	public final void applyDefaultMatrix() {

		trimRect = trimmingState.getTrimRect();
		setDisplayMatrix(trimmingState.getDefaultMatrix());
		scale = 1f;
	}

	public static void applyMatrix(ViewerFragment self, Matrix newMatrix) {
		self.setDisplayMatrix(newMatrix);
	}

	/**
	 * Turns a full-image rect back into a display matrix. scale follows the axis that limits the
	 * trim rect. With imageBounds 4000x3000 and trimRect 800x400, 3000/400 = 7.5 exceeds 4000/800
	 * = 5, so a saved width of 2000 gives a scale of 2.
	 */
	public final void applySavedRect(RectF saved) {

		if (isImageReady() && layoutWatcher.ready) {

			if (imageBounds.height() / trimRect.height() > imageBounds.width() / trimRect.width()) {
				scale = imageBounds.width() / saved.width();
			} else {
				scale = imageBounds.height() / saved.height();
			}

			// The saved rect is in full-image pixels (imageBounds); these divisions convert it to
			// originalRect units. With an image width of 4000 and an originalRect width of 1000,
			// left 800 becomes 200. A copy is converted, so the passed rect keeps full-image pixels.
			saved = new RectF(saved);
			saved.right = saved.right / (imageBounds.width() / originalRect.width());
			saved.left = saved.left / (imageBounds.width() / originalRect.width());
			saved.top = saved.top / (imageBounds.height() / originalRect.height());
			saved.bottom = saved.bottom / (imageBounds.height() / originalRect.height());

			// This maps the frame onto the saved image region; its inverse maps that region onto
			// the frame, which is the display matrix needed.
			Matrix transform = new Matrix();
			transform.setRectToRect(trimRect, saved, Matrix.ScaleToFit.CENTER);
			Matrix inv = new Matrix();
			transform.invert(inv);

			setDisplayMatrix(inv);
			return;
		}

		// Not laid out yet; keep the rect until it can be applied.
		savedRect = saved;
	}

	/**
	 * Interpolates all nine matrix values linearly from the current matrix to newMatrix as alpha
	 * runs from 0 to 1. A translate-x going from 0 to 100 is 25 at alpha 0.25. Cancelling and
	 * clearing listeners first makes the shared animator drive only the newest target. matrix must
	 * be non-null.
	 */
	public final void animateMatrix(Matrix newMatrix) {

		final float[] startValues = new float[9];
		final float[] endValues = new float[9];

		matrix.getValues(startValues);
		newMatrix.getValues(endValues);

		if (matrixAnimator.isRunning()) {
			matrixAnimator.cancel();
		}

		matrixAnimator.removeAllUpdateListeners();
		matrixAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				float alpha = (Float) animation.getAnimatedValue();
				float[] outputValues = new float[9];

				for (int i = 0; i < 9; ++i) {
					outputValues[i] = startValues[i] * (1.f - alpha) + endValues[i] * alpha;
				}

				Matrix matrix = new Matrix();
				matrix.setValues(outputValues);
				applyMatrix(ViewerFragment.this, matrix);
			}
		});
		matrixAnimator.start();
	}

	/**
	 * With no matrix yet, the default is set at once so the animation has a start point.
	 */
	public final void animateToDefault() {

		if (matrix == null) {
			applyDefaultMatrix();
		}
		trimRect = trimmingState.getTrimRect();
		animateMatrix(trimmingState.getDefaultMatrix());
		scale = 1f;
	}

	/**
	 * For the same URI object it only updates trimming, orientation and the saved rect, without
	 * reloading.
	 */
	public void setImageData(@NonNull ImageItem data) {

		if (!attached) {
			Bundle args = getArguments();
			if (args == null) args = new Bundle();
			args.putParcelable(ARGS_IMAGE_DATA, data);
			setArguments(args);
			return;
		}

		if ((imageUri != null) && (imageUri == data.uri)) {
			setTrimming(data.trimming);
			setOrientation(data.orientation);
			savedRect = data.trimmingRect;
			return;
		}

		// Clearing both bitmaps makes isImageReady false until the new load posts its result.
		this.imageUri = data.uri;
		bitmap = null;
		if (imageView != null) {
			imageView.bitmap = null;
		}

		setTrimming(data.trimming);
		setOrientation(data.orientation);
		savedRect = data.trimmingRect;

		startLoading();
	}

	/**
	 * Does nothing when the mode is unchanged. When the image is shown and laid out, the new
	 * framing animates into place; otherwise the saved rect is dropped, because it was taken under
	 * the old framing.
	 */
	public void setTrimming(boolean trimming) {

		if ((trimmingState != null) && (isTrimmingEnabled() == trimming)) return;

		if (trimming) {
			trimmingState = new TrimmingState();
		} else {
			trimmingState = new NoTrimmingState();
		}

		if (imageView != null) {

			imageView.setTrimmingEnabled(trimmingState.isTrimmingEnabled());

			if (isImageReady() && layoutWatcher.ready) {
				refreshRects();
				animateToDefault();
			} else {
				savedRect = null;
			}
		}
	}

	public boolean isTrimmingEnabled() {

		if (trimmingState != null) {
			return trimmingState.isTrimmingEnabled();
		} else {
			throw new RuntimeException("TrimmingState has not been set.");
		}
	}

	/**
	 * The angle is always stored for onCreateView. The view is only re-fitted when
	 * rotateToOrientation returns true.
	 */
	public void setOrientation(int angle) {

		orientation = angle;
		if ((imageView != null) && (imageView.rotateToOrientation(angle))) {

			if (isImageReady() && layoutWatcher.ready) {
				refreshRects();
				animateToDefault();
			} else {
				savedRect = null;
			}
		}
	}

	/**
	 * Mirror of applySavedRect: the frame rect is mapped back through the inverse matrix into
	 * originalRect units, then scaled to full-image pixels. With originalRect 1000 wide and the
	 * image 4000 wide, a left of 200 becomes 800. Returns null when trimming is off or there is
	 * nothing to measure.
	 */
	public RectF getCurrentRect() {

		if (imageView == null) return null;
		if (matrix == null) return null;
		if (imageView.getFrameRect() == null) return null;
		if (!isTrimmingEnabled()) return null;

		RectF saved = new RectF();
		Matrix inv = new Matrix();
		matrix.invert(inv);
		inv.mapRect(saved, imageView.getFrameRect());

		saved.right = saved.right * (imageBounds.width() / originalRect.width());
		saved.left = saved.left * (imageBounds.width() / originalRect.width());
		saved.top = saved.top * (imageBounds.height() / originalRect.height());
		saved.bottom = saved.bottom * (imageBounds.height() / originalRect.height());

		// intersect clips saved to the image in place; no overlap yields null.
		if (saved.intersect(imageBounds)) {
			return saved;
		} else {
			return null;
		}
	}

	public static void resetView(ViewerFragment self) {
		self.animateToDefault();
	}

	// Moves the image by the given delta, then shifts it back so it still covers the trim rect.
	public static void translateWithinBounds(ViewerFragment self, float deltaX, float deltaY) {

		// Each edge of the moved image that falls inside the trim rect adds a shift back. A mapped
		// left of 10 against a trim left of 0 shifts x by -10.
		Matrix newMatrix = new Matrix(self.matrix);
		newMatrix.postTranslate(deltaX, deltaY);

		RectF rect = new RectF();
		newMatrix.mapRect(rect, self.originalRect);

		float shiftX = 0f;
		float shiftY = 0f;
		if (self.trimRect.left < rect.left) {
			shiftX += self.trimRect.left - rect.left;
		}
		if (self.trimRect.top < rect.top) {
			shiftY += self.trimRect.top - rect.top;
		}
		if (rect.right < self.trimRect.right) {
			shiftX += self.trimRect.right - rect.right;
		}
		if (rect.bottom < self.trimRect.bottom) {
			shiftY += self.trimRect.bottom - rect.bottom;
		}

		newMatrix.postTranslate(shiftX, shiftY);
		self.setDisplayMatrix(newMatrix);
	}

	// Animates the image back so that it covers the trim rect.
	public static void clampToBounds(ViewerFragment self) {

		// Unlike translateWithinBounds, this leaves the matrix alone and animates the correction.
		RectF rect = new RectF();
		self.matrix.mapRect(rect, self.originalRect);

		float shiftX = 0f;
		float shiftY = 0f;

		if (self.trimRect.left < rect.left) {
			shiftX = shiftX + self.trimRect.left - rect.left;
		}
		if (self.trimRect.top < rect.top) {
			shiftY = shiftY + self.trimRect.top - rect.top;
		}
		if (rect.right < self.trimRect.right) {
			shiftX = self.trimRect.right - rect.right;
		}
		if (rect.bottom < self.trimRect.bottom) {
			shiftY = self.trimRect.bottom - rect.bottom;
		}

		// Animating only when a shift is needed avoids cancelling a running animation for an image
		// already in place.
		if ((shiftX != 0) || (shiftY != 0)) {
			Matrix endMatrix = new Matrix(self.matrix);
			endMatrix.postTranslate(shiftX, shiftY);
			self.animateMatrix(endMatrix);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;
	}

	/**
	 * Arguments are applied first and saved state second, so restored state wins. onAttach has
	 * already set attached, but there is no view and no thread yet, so each startLoading call here
	 * returns early.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Apply args.

		Bundle args = getArguments();
		if (args != null) {
			Parcelable data = args.getParcelable(ARGS_IMAGE_DATA);
			if (data instanceof ImageItem) {
				setImageData((ImageItem) data);
			}
		}

		// Restore saved instance state.

		if (savedInstanceState != null) {
			Parcelable data = savedInstanceState.getParcelable(KEY_IMAGE_DATA);
			if (data instanceof ImageItem) {
				setImageData((ImageItem) data);
			}
		}

		// Start the loading thread.

		loadThread = new HandlerThread("ImageLoadThread", Process.THREAD_PRIORITY_BACKGROUND);
		// The thread starts after setImageData, so loading actually begins from onResume or from
		// the layout listener.
		loadThread.start();

		// Create animator for touch snapping etc.

		matrixAnimator = ValueAnimator.ofFloat(0f, 1f);
		// One animator is reused by every animateMatrix call; 300 ms is the length of each snap or
		// reset.
		matrixAnimator.setDuration(300);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The new view is loaded with state kept in fields, so it matches the view it replaces.
		View view = inflater.inflate(R.layout.fragment_gallery_viewer, container, false);

		imageView = view.findViewById(R.id.gallery_viewer_image_view);
		imageView.bitmap = bitmap;
		imageView.matrix = matrix;
		imageView.setAspectRatio(aspectRatio);
		imageView.setTrimmingEnabled(trimmingState.isTrimmingEnabled());
		imageView.rotateToOrientation(orientation);
		imageView.setZOrderOnTop(zOrderOnTop);
		if (paddingColor != null) {
			imageView.setPaddingColor(paddingColor);
		}

		progressBar = view.findViewById(R.id.gallery_viewer_progress_bar);
		progressBar.setVisibility(View.GONE);

		// Created after imageView is assigned, because the watcher registers its listener on that
		// view in its constructor.
		layoutWatcher = new LayoutWatcher(new LoadCallback() {

		});

		gestureDetector = new GestureDetector(
				getActivity(),
				new ViewerGestureListener(this));
		scaleDetector = new ScaleGestureDetector(
				getActivity(),
				new ViewerScaleListener(this));
		// Turns off double-tap-and-drag zooming, so only pinching scales.
		scaleDetector.setQuickScaleEnabled(false);

		// Touch handling is attached to the root view, which feeds both detectors through the
		// listener.
		view.setOnTouchListener(new ViewerTouchListener(this));

		return view;
	}

	@Override
	public void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Quitting the looper ends the thread and drops load tasks that have not run yet.
		if (loadThread != null) {
			loadThread.quit();
		}
	}

	/**
	 * Keeps the current framing so onResume can restore it.
	 */
	@Override
	public void onPause() {
		if (isImageReady()) {
			savedRect = getCurrentRect();
		}
		super.onPause();
	}

	/**
	 * With no bitmap on the view it reloads; otherwise it re-applies the saved or default framing.
	 */
	@Override
	public void onResume() {

		super.onResume();

		if (imageUri == null) return;

		if (imageView.bitmap == null) {
			startLoading();
		} else if (isImageReady() && layoutWatcher.ready) {
			refreshRects();
			if (savedRect != null) {
				applySavedRect(savedRect);
			} else {
				applyDefaultMatrix();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		ImageItem item = null;

		// Before the image is ready, null is stored, and onCreate's instanceof check then skips
		// it.
		if (isImageReady()) {
			item = new ImageItem(
					imageUri,
					isTrimmingEnabled(),
					getCurrentRect(),
					orientation);
		}
		outState.putParcelable(KEY_IMAGE_DATA, item);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Reports a failed load; dismissing it closes the host activity.
	 */
	public static class LoadErrorDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return PrinterHelper.createSimpleDialog(
					getActivity(), getString(R.string.r_viewer_load_alert_txt));
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	// ---- nested interfaces ----

	public interface LoadCallback {

	}

	/**
	 * Strategy that decides the trim, fit and default rects and the starting matrix; it is swapped
	 * by setTrimming.
	 */
	public interface TrimmingMode {

		RectF getFitRect();

		RectF getTrimRect();

		Matrix getDefaultMatrix();

		RectF getDefaultRect();

		boolean isTrimmingEnabled();
	}

	// ---- nested classes ----

	public class BitmapLoadTask implements Runnable {
		/**
		 * Gives the runnables that receive this task access to the fragment.
		 */
		public final ViewerFragment owner = ViewerFragment.this;

		/**
		 * Hands the decoded bitmap to the runnable that is posted afterwards.
		 */
		public Bitmap bitmap = null;
		public Handler handler = null;

		@Override
		public void run() {

			// Read on the load thread; without a view the size is 0, which makes the task give up.
			final int width = imageView != null ? imageView.getWidth() : 0;
			final int height = imageView != null ? imageView.getHeight() : 0;

			synchronized (ViewerFragment.this) {
				// Proceeds only if no newer load is queued and the view has a size. Otherwise it
				// counts itself out; the layout listener starts a load again once a size arrives.
				if (pendingLoads < 2 && width >= 1 && height >= 1) {
					// still ok
				} else {
					pendingLoads--;
					return;
				}
			}

			// Results are posted to the main looper so the view is updated on the UI thread.
			handler = new Handler(getActivity().getMainLooper());

			try {

				// Runs first so imageBounds is set before any rect conversion uses it.
				decodeImageBounds();

				if (imageView != null) {
					UriBitmapLoader loader = new UriBitmapLoader(
							getActivity().getContentResolver(), imageUri);
					bitmap = loader.produceSynchronously(
							new bitmap.decode.ScaledBitmapTask(loader, width, height));
				}
			} catch (Exception e) {
				handler.post(new ViewerLoadErrorRunnable(this));
				return;
			}

			if (bitmap != null) {

				synchronized (ViewerFragment.this) {
					pendingLoads--;
				}

				// If a newer load was queued meanwhile, this result is not posted; the newer task
				// posts its own.
				if (pendingLoads == 0) {
					handler.post(new ViewerLoadRunnable(this));
					return;
				}
			} else {
				handler.post(new ViewerLoadErrorRunnable(this));
			}
		}

		/**
		 * inJustDecodeBounds reads only the header into outWidth and outHeight, without allocating
		 * pixels.
		 */
		public final void decodeImageBounds() throws Exception {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			InputStream stream = null;
			try {
				stream = ((Activity) getActivity())
						.getContentResolver()
						.openInputStream(imageUri);
				BitmapFactory.decodeStream(stream, null, options);
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
				throw e;
			}

			imageBounds = new RectF(0, 0, options.outWidth, options.outHeight);
		}
	}

	/**
	 * The view's frame rect serves as trim, fit and default rect alike.
	 */
	public class TrimmingState implements TrimmingMode {

		@Override
		public RectF getFitRect() {
			return new RectF(imageView.getFrameRect());
		}

		@Override
		public RectF getTrimRect() {
			return new RectF(imageView.getFrameRect());
		}

		@Override
		public RectF getDefaultRect() {
			return new RectF(imageView.getFrameRect());
		}

		@Override
		public boolean isTrimmingEnabled() {
			return true;
		}

		@Override
		public Matrix getDefaultMatrix() {
			Matrix matrix = new Matrix();
			Matrix inv = new Matrix();
			// This maps the frame into the image; its inverse scales the image to cover the frame.
			// With trim 800x400 and original 1000x1000 the forward scale is min(1.25, 2.5) = 1.25,
			// so the image is shown at 0.8, as 800x800 over the 800x400 frame.
			inv.setRectToRect(trimRect, originalRect, Matrix.ScaleToFit.CENTER);
			inv.invert(matrix);
			return matrix;
		}
	}

	/**
	 * Fits the whole image centered in the view. 1000x500 in a 1080x1920 view scales by 1.08 to
	 * 1080x540 at top 690, and the trim rect equals that fit.
	 */
	public class NoTrimmingState implements TrimmingMode {

		@Override
		public RectF getTrimRect() {
			return getFitRect();
		}

		@Override
		public RectF getFitRect() {
			Matrix m = new Matrix();
			m.setRectToRect(originalRect, viewRect, Matrix.ScaleToFit.CENTER);
			RectF r = new RectF();
			m.mapRect(r, originalRect);
			return r;
		}

		@Override
		public RectF getDefaultRect() {
			return new RectF(viewRect);
		}

		@Override
		public Matrix getDefaultMatrix() {
			Matrix m = new Matrix();
			m.setRectToRect(originalRect, viewRect, Matrix.ScaleToFit.CENTER);
			return m;
		}

		@Override
		public boolean isTrimmingEnabled() {
			return false;
		}
	}

	/**
	 * Tracks whether the image view has usable bounds and re-frames or starts loading when they
	 * change.
	 */
	public class LayoutWatcher {

		public boolean ready = false;
		public View.OnLayoutChangeListener listener = null;
		public LoadCallback callback;

		public LayoutWatcher(LoadCallback callback) {

			this.callback = callback;

			listener = new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v,
						int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {

					// A layout pass that keeps the same bounds is ignored.
					if ((left != oldLeft)
							|| (right != oldRight)
							|| (top != oldTop)
							|| (bottom != oldBottom)) {

						ready = isViewReady(imageView);
						if (ready) {
							viewRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
							if (isImageReady()) {
								refreshRects();
								if (savedRect != null) {
									applySavedRect(savedRect);
								} else {
									applyDefaultMatrix();
								}
							} else {
								// The image is not ready, so loading starts now that the view has
								// a size the task can decode to.
								startLoading();
							}
						}
					}
				}
			};

			ready = isViewReady(imageView);

			if (imageView != null) {
				imageView.addOnLayoutChangeListener(listener);
			}
		}

		/**
		 * A view that is not visible counts as ready whatever its size, so layouts during loading,
		 * while the view is INVISIBLE, pass. A visible view needs a nonzero width and height.
		 */
		public final boolean isViewReady(View view) {

			if (view != null) {
				if (view.getVisibility() != View.VISIBLE) {
					return true;
				} else {
					return (view.getWidth() != 0) && (view.getHeight() != 0);
				}
			} else {
				return false;
			}
		}
	}
}
