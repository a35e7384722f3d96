/*
 * Runnable that redraws the fragment's figure view when one exists and then hides the layout; the
 * layout is hidden even when figureView is null.
 */
package app.capture.preview;

import android.view.View;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class InvalidatePreviewRunnable implements Runnable {
    public final CNDECaptureTrapezeoidReviseFragment fragment;

    public InvalidatePreviewRunnable(final CNDECaptureTrapezeoidReviseFragment target) {
        fragment = target;
    }

    @Override
    public void run() {
        if (fragment.figureView != null) {
            fragment.figureView.invalidate();
        }
        fragment.setLayoutVisibility(View.INVISIBLE);
    }
}
