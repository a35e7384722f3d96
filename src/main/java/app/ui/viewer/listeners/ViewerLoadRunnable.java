/*
 * Runnable that puts a BitmapLoadTask's bitmap into its ViewerFragment. It stores the bitmap and
 * its full-size rectangle, shows the image in place of the progress bar, refreshes the rects,
 * positions the image and draws the frame.
 */
package app.ui.viewer.listeners;

import android.graphics.RectF;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.ViewerFragment;

public class ViewerLoadRunnable implements Runnable {

    public final ViewerFragment.BitmapLoadTask loader;

    public ViewerLoadRunnable(ViewerFragment.BitmapLoadTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        ViewerFragment owner = loader.owner;
        owner.bitmap = loader.bitmap;
        owner.imageView.bitmap = loader.bitmap;

        owner.originalRect = new RectF(0.0f, 0.0f,
                loader.bitmap.getWidth(), loader.bitmap.getHeight());

        loader.owner.imageView.setVisibility(View.VISIBLE);
        loader.owner.progressBar.setVisibility(View.GONE);
        loader.owner.refreshRects();

        // A savedRect is applied when present; otherwise the default matrix is used. Unlike
        // PreviewLoadRunnable, this code stores no rect back.
        if (loader.owner.savedRect != null) {
            loader.owner.applySavedRect(loader.owner.savedRect);
        } else {
            loader.owner.applyDefaultMatrix();
        }

        loader.owner.imageView.drawFrame();
    }
}
