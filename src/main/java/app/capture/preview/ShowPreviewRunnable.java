/*
 * Runnable that switches the revise fragment to its on preview image and hides the panel. The
 * bitmap for that view is built inside a pre-draw listener, which runs after layout just before
 * the view draws. The listener removes itself once a fitted bitmap has been set.
 */
package app.capture.preview;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureReviseFragment;

public class ShowPreviewRunnable implements Runnable {
    public final CNDECaptureReviseFragment fragment;

    public ShowPreviewRunnable(final CNDECaptureReviseFragment target) {
        fragment = target;
    }

    @Override
    public void run() {
        if (fragment.imageViewOn != null && fragment.imageViewOff != null) {
            // 表示切替
            fragment.imageViewOn.setVisibility(View.VISIBLE);
            fragment.imageViewOff.setVisibility(View.INVISIBLE);
            fragment.imageViewOn.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The view and the source bitmap are checked again on each pass
                            // because the listener can fire long after it was registered.
                            if (fragment.imageViewOn != null) {
                                if (null != fragment.sourceBitmap) {
                                    // Preview用ImageViewのサイズに、画像が入るように設定
                                    final Bitmap resizedSourceBmp
                                            = CNDECaptureReviseFragment.createFittedBitmap(
                                            fragment.imageViewOn, fragment.sourceBitmap);
                                    // When createFittedBitmap returns null the listener stays
                                    // registered and tries again on the next pre-draw.
                                    // rotateImageView still runs on every pass that has a source
                                    // bitmap.
                                    if (resizedSourceBmp != null) {
                                        fragment.imageViewOn.setImageBitmap(resizedSourceBmp);
                                        fragment.imageViewOn.getViewTreeObserver().removeOnPreDrawListener(this);
                                    }
                                    CNDECaptureReviseFragment.rotateImageView(
                                            fragment.imageViewOn, fragment.rotation);
                                }
                            }
                            // Returning true lets the current draw go ahead.
                            return true;
                        }
                    });
            // invalidate schedules a draw, and that draw fires the pre-draw listener registered
            // above.
            fragment.imageViewOn.invalidate();
        }
        // The panel is hidden even when either image view is null and no listener was added.
        fragment.setPanelVisible(View.INVISIBLE);
    }
}
