/*
 * A double tap resets the preview, and a scroll pans it through clampTranslation; both events are
 * consumed.
 */
package app.ui.viewer.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.PreviewViewerFragment;

/**
 * Gesture listener for PreviewViewerFragment.
 */
public class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final PreviewViewerFragment fragment;

    public PreviewGestureListener(PreviewViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        fragment.resetView();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are the previous position minus the current one, so they are negated:
        // dragging right by 10 px gives distanceX -10 and a translation of +10.
        PreviewViewerFragment.clampTranslation(fragment, -distanceX, -distanceY);
        return true;
    }
}
