/*
 * Runnable that opens the copy help dialog on the activity given at construction; the fragment
 * argument is not stored.
 */
package app.capture.preview;

import android.app.Activity;

import app.print.image.ImageUtil;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class OpenInfoRunnable implements Runnable {
    public final Activity activity;

    public OpenInfoRunnable(final CNDECaptureTrapezeoidReviseFragment fragment,
                            final Activity target) {
        activity = target;
    }

    @Override
    public void run() {
        ImageUtil.showCopyHelpDialog(activity);
    }
}
