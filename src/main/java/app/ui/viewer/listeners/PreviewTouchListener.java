/*
 * Routes touches first to the scale detector and then, unless a pinch is in progress, to the
 * gesture detector. Nothing is dispatched while the animator runs or the fragment is not ready.
 */
package app.ui.viewer.listeners;

import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.PreviewViewerFragment;

/**
 * Touch listener for PreviewViewerFragment.
 */
public class PreviewTouchListener implements View.OnTouchListener {

    public final PreviewViewerFragment fragment;

    public PreviewTouchListener(PreviewViewerFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (!fragment.animator.isRunning() && fragment.isReady()) {
            fragment.scaleDetector.onTouchEvent(event);
            if (!fragment.isScaling && !fragment.animator.isRunning()) {
                fragment.gestureDetector.onTouchEvent(event);
            }
        }
        // Every touch is consumed, including those ignored above.
        return true;
    }
}
