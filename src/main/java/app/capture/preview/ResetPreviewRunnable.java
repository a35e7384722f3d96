/*
 * Runnable that returns the revise fragment's preview to its off state. It hides the on image,
 * shows the off image, disables both icons, points sourceBitmap back at previewBitmap and hides
 * the panel.
 */
package app.capture.preview;

import android.view.View;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureReviseFragment;

public class ResetPreviewRunnable implements Runnable {
    public final CNDECaptureReviseFragment fragment;

    public ResetPreviewRunnable(final CNDECaptureReviseFragment target) {
        fragment = target;
    }

    @Override
    public void run() {
        // ボタンイメージの戻し / ステータスの変更
        if (fragment.imageViewOn != null) {
            fragment.imageViewOn.setVisibility(View.INVISIBLE);
        }
        if (fragment.imageViewOff != null) {
            fragment.imageViewOff.setVisibility(View.VISIBLE);
        }
        if (fragment.onIcon != null) {
            fragment.onIcon.setEnabled(false);
        }
        if (fragment.offIcon != null) {
            fragment.offIcon.setEnabled(false);
        }
        // Preview用画像もpreviewBitmapに差し替える
        fragment.sourceBitmap = fragment.previewBitmap;

        fragment.setPanelVisible(View.INVISIBLE);
    }
}
