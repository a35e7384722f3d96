/*
 * Runnable that shows the save-memory error dialog on the revise fragment. Unlike
 * DetectErrorRunnable and JobErrorRunnable, it leaves the layout visibility as it is.
 */
package app.capture.preview;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureReviseFragment;

public class SaveMemoryErrorRunnable implements Runnable {
    public final CNDECaptureReviseFragment fragment;

    public SaveMemoryErrorRunnable(final CNDECaptureReviseFragment target) {
        fragment = target;
    }

    @Override
    public void run() {
        // 画像ファイル保存の失敗
        fragment.showErrorDialog(
                "CAPTURE_SAVE_MEMORY_ERROR_TAG",
                2131820625);
    }
}
