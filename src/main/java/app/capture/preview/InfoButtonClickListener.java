/*
 * Click listener for an info button: when the fragment is attached to an activity it logs a tap
 * event and then opens the copy help dialog.
 */
package app.capture.preview;

import android.app.Activity;
import android.view.View;

import app.print.image.ImageUtil;
import app.util.EventLogger;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class InfoButtonClickListener implements View.OnClickListener {
    public final CNDECaptureTrapezeoidReviseFragment fragment;

    public InfoButtonClickListener(final CNDECaptureTrapezeoidReviseFragment target) {
        fragment = target;
    }

    @Override
    public void onClick(final View view) {
        final Activity activity = fragment.getActivity();
        // getActivity returns null once the fragment is detached, so in that case the tap is
        // neither logged nor answered.
        if (activity != null) {
            EventLogger.logEvent(
                    "TapCaptureInfoButton", 1);
            ImageUtil.showCopyHelpDialog(fragment.getActivity());
        }
    }
}
