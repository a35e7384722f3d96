package app.print.image;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ImageSurfaceView;

/**
 * Keeps the trimming frame of an ImageSurfaceView in step with the view's size.
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final ImageSurfaceView view;

    public LayoutChangeListener(ImageSurfaceView view) {
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The frame follows the new size; the surface redraws on surfaceChanged.
        ImageSurfaceView.refreshFrame(view);
    }
}
