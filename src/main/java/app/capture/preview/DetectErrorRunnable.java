/*
 * Runnable that hides the fragment's layout and then shows the error dialog tagged for a failed
 * quad-and-line detection, passing the same numeric argument that JobErrorRunnable uses.
 */
package app.capture.preview;

import android.view.View;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class DetectErrorRunnable implements Runnable {
    public final CNDECaptureTrapezeoidReviseFragment fragment;

    public DetectErrorRunnable(final CNDECaptureTrapezeoidReviseFragment target) {
        fragment = target;
    }

    @Override
    public void run() {
        fragment.setLayoutVisibility(View.INVISIBLE);
        fragment.showErrorDialog("CAPTURE_DETECT_QUAD_AND_LINES_ERROR_TAG",
                2131820627);
    }
}
