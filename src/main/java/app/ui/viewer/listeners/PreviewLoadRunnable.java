/*
 * Runnable that installs an ImageLoadTask's bitmap into its PreviewViewerFragment. It stores the
 * bitmap and its full-size rectangle, swaps the progress bar for the image view, captures the
 * frame rects, positions the frame and draws it.
 */
package app.ui.viewer.listeners;

import android.graphics.RectF;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.PreviewViewerFragment;

public class PreviewLoadRunnable implements Runnable {

    public final PreviewViewerFragment.ImageLoadTask loader;

    public PreviewLoadRunnable(PreviewViewerFragment.ImageLoadTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        PreviewViewerFragment owner = loader.owner;
        owner.bitmap = loader.loadedBitmap;
        owner.imageView.bitmap = loader.loadedBitmap;

        // The rectangle is in bitmap pixels; for example, a 4000x3000 bitmap gives (0, 0, 4000,
        // 3000). loadedBitmap must not be null here.
        owner.originalImageRect = new RectF(0.0f, 0.0f,
                loader.loadedBitmap.getWidth(), loader.loadedBitmap.getHeight());

        loader.owner.imageView.setVisibility(View.VISIBLE);
        loader.owner.progressBar.setVisibility(View.GONE);
        loader.owner.captureFrameRects();

        // An existing pendingFrameRect is reused. Otherwise the view is reset, and the current
        // image frame is stored as pendingFrameRect and then applied, so later loads reuse it.
        if (loader.owner.pendingFrameRect != null) {
            loader.owner.applyFrameRect(loader.owner.pendingFrameRect);
        } else {
            loader.owner.resetViewImmediately();
            loader.owner.pendingFrameRect = loader.owner.getImageFrameRect();
            loader.owner.applyFrameRect(loader.owner.pendingFrameRect);
        }

        loader.owner.imageView.drawFrame();
    }
}
