/*
 * A double tap resets ViewerFragment's view, and a scroll pans the image through
 * translateWithinBounds; both events are consumed.
 */
package app.ui.viewer.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.ViewerFragment;

/**
 * Gesture listener for ViewerFragment.
 */
public class ViewerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final ViewerFragment fragment;

    public ViewerGestureListener(ViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ViewerFragment.resetView(fragment);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The distances are the previous position minus the current one, hence the negation: a 10
        // px drag to the right gives -10 and a +10 translation.
        ViewerFragment.translateWithinBounds(fragment, -distanceX, -distanceY);
        return true;
    }
}
