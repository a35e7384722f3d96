/*
 * Pinch zoom for PreviewViewerFragment. Each step amplifies the detector's factor, keeps the total
 * scale within 1x to 5x, scales a copy of the image matrix around the fingers' focus, and rebuilds
 * viewFrameRect from initialFrameRect at the new scale. isScaling stays true from begin to end, so
 * PreviewTouchListener skips other gestures meanwhile. At the end, the image is snapped to its
 * bounds.
 */
package app.ui.viewer.listeners;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.PreviewViewerFragment;

/**
 * Scale listener for PreviewViewerFragment.
 */
public class PreviewScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    public final PreviewViewerFragment fragment;

    public PreviewScaleListener(PreviewViewerFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        float rawFactor = detector.getScaleFactor();
        // The pinch is amplified by 1.5, so a raw factor of 1.1 becomes 1.15 and 0.9 becomes 0.85.
        float scaleFactor = (rawFactor - 1.0f) * 1.5f + 1.0f;
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        float currentScale = fragment.scale;
        float proposedScale = currentScale * scaleFactor;

        // keep the overall scale between 1x and 5x
        if (proposedScale < 1.0f) {
            // For example, at scale 1.2 a factor of 0.8 would give 0.96, so the factor becomes
            // 1/1.2 ≈ 0.833 and the scale lands on exactly 1x.
            scaleFactor = 1.0f / currentScale;
        } else if (proposedScale > 5.0f) {
            scaleFactor = 5.0f / currentScale;
        }

        fragment.scale *= scaleFactor;
        // The matrix is copied, so the fragment's matrix changes only through setImageMatrix
        // below.
        Matrix imgMatrix = new Matrix(fragment.imageMatrix);
        imgMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

        Matrix frameMat = new Matrix();
        frameMat.postScale(fragment.scale, fragment.scale, fragment.initialFrameRect.centerX(), fragment.initialFrameRect.centerY());
        frameMat.mapRect(fragment.viewFrameRect, fragment.initialFrameRect);
        // When the two rects overlap, viewFrameRect is clipped to initialFrameRectCopy; otherwise
        // RectF.intersect leaves it unchanged.
        fragment.viewFrameRect.intersect(fragment.initialFrameRectCopy);

        fragment.setImageMatrix(imgMatrix);
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        fragment.isScaling = true;
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        PreviewViewerFragment.snapToBounds(fragment);
        fragment.isScaling = false;
    }
}
