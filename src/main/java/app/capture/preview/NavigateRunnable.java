/*
 * Runnable that calls saveCaptureSize on the fragment and then passes SET_CAPTURE_REVISE_SETTING,
 * a fixed bundle key and the CaptureData to the listener's onResult.
 */
package app.capture.preview;

import app.navigation.FragmentNavigator;
import app.print.listener.PrinterSearchListener;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class NavigateRunnable implements Runnable {
    public final CaptureData data;
    public final CNDECaptureTrapezeoidReviseFragment fragment;

    public NavigateRunnable(final CNDECaptureTrapezeoidReviseFragment fragment,
                            final CaptureData data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        fragment.saveCaptureSize();
        // The cast reaches the activityListener field of the base fragment class. When that field
        // is null the size is still saved, but onResult is not called.
        PrinterSearchListener search = ((CNDEBaseFragment) fragment).activityListener;
        if(search != null) {
            search.onResult(FragmentNavigator.Screen.SET_CAPTURE_REVISE_SETTING,
                    "CNDECaptureReviseToCaptureTrapezeoidReviseBundle", data);
        }
    }
}
