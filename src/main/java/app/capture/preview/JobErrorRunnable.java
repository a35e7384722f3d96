/*
 * Runnable that hides the fragment's layout and shows the job-error dialog; it differs from
 * DetectErrorRunnable only in the dialog tag.
 */
package app.capture.preview;

import android.view.View;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class JobErrorRunnable implements Runnable {
    public final CNDECaptureTrapezeoidReviseFragment fragment;

    public JobErrorRunnable(final CNDECaptureTrapezeoidReviseFragment target) {
        fragment = target;
    }

    @Override
    public void run() {
        fragment.setLayoutVisibility(View.INVISIBLE);
        fragment.showErrorDialog("CAPTURE_JOB_ERROR_TAG",
                2131820627);
    }
}
