/*
 * Pinch zoom for ViewerFragment. Each step amplifies the detector's factor, keeps the total scale
 * within 1x to 5x, scales a copy of the display matrix around the focus point, and rebuilds
 * trimRect by scaling fitRect about its centre. hasPendingFlag is true during the pinch, so
 * ViewerTouchListener holds back other gestures. At the end, clampToBounds pulls the image back
 * inside its limits.
 */
package app.ui.viewer.listeners;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.ViewerFragment;

/**
 * Scale listener for ViewerFragment.
 */
public class ViewerScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    public final ViewerFragment fragment;

    public ViewerScaleListener(ViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float detectedScale = detector.getScaleFactor();
        // A raw factor of 1.2 becomes 1.3, and 0.8 becomes 0.7.
        float scaleFactor = (detectedScale - 1.0f) * 1.5f + 1.0f;
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        float currentScale = fragment.scale;
        float proposedScale = currentScale * scaleFactor;

        // keep the overall scale between 1x and 5x
        if (proposedScale < 1.0f) {
            // For example, at scale 4.0 a factor of 1.5 would reach 6.0, which takes the else
            // branch below and gives a factor of 5.0/4.0 = 1.25, so the scale ends at exactly 5x.
            scaleFactor = 1.0f / currentScale;
        } else if (proposedScale > 5.0f) {
            scaleFactor = 5.0f / currentScale;
        }

        fragment.scale *= scaleFactor;
        // A copy is scaled, so fragment.matrix changes only through setDisplayMatrix.
        Matrix imgMatrix = new Matrix(fragment.matrix);
        imgMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

        Matrix frameMat = new Matrix();
        frameMat.postScale(fragment.scale, fragment.scale, fragment.fitRect.centerX(), fragment.fitRect.centerY());
        frameMat.mapRect(fragment.trimRect, fragment.fitRect);
        // When the rects overlap, trimRect is clipped to defaultRect; otherwise RectF.intersect
        // leaves it as mapped.
        fragment.trimRect.intersect(fragment.defaultRect);

        fragment.setDisplayMatrix(imgMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        fragment.hasPendingFlag = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        ViewerFragment.clampToBounds(fragment);
        fragment.hasPendingFlag = false;
    }
}
