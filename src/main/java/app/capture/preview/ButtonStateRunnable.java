/*
 * Runnable that calls setButtonsEnabled(fragment, true), then sets applyText's enabled state from
 * bit 0 of visibility and redraws it. If applyText is null nothing at all is done, not even the
 * setButtonsEnabled call.
 */
package app.capture.preview;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class ButtonStateRunnable implements Runnable {
    public final int visibility;
    public final CNDECaptureTrapezeoidReviseFragment fragment;

    public ButtonStateRunnable(final CNDECaptureTrapezeoidReviseFragment fragment,
                               final int visibility) {
        this.fragment = fragment;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        if (fragment.applyText != null) {
            // ボタンを有効化
            CNDECaptureTrapezeoidReviseFragment.setButtonsEnabled(fragment, true);
            // Only bit 0 counts here: 1 or 3 disables applyText, while 0 or 2 enables it.
            if ((visibility & 1) == 1) {
                // 「補正」ボタンがGray
                fragment.applyText.setEnabled(false);
            } else {
                // 「補正」ボタンが黒文字
                fragment.applyText.setEnabled(true);
            }
            fragment.applyText.invalidate();
        }
    }
}
