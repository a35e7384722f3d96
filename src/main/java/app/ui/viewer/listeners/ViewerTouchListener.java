/*
 * Feeds touches to the scale detector and, unless a pinch is running, to the gesture detector. All
 * input is skipped while matrixAnimator runs or the image is not ready.
 */
package app.ui.viewer.listeners;

import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.ViewerFragment;

/**
 * Touch listener for ViewerFragment.
 */
public class ViewerTouchListener implements View.OnTouchListener {

    public final ViewerFragment fragment;

    public ViewerTouchListener(ViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!fragment.matrixAnimator.isRunning() && fragment.isImageReady()) {
            fragment.scaleDetector.onTouchEvent(event);
            if (!fragment.hasPendingFlag && !fragment.matrixAnimator.isRunning()) {
                fragment.gestureDetector.onTouchEvent(event);
            }
        }
        // Every touch is consumed, including those ignored above.
        return true;
    }
}
