/*
 * Runnable that, in ALL_SELECT mode with both select buttons present, swaps the visible button to
 * reselect and sets the mode to RESELECT. It then disables the fragment's buttons in every case.
 */
package app.capture.preview;

import android.view.View;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class SelectResetRunnable implements Runnable {
    public final CNDECaptureTrapezeoidReviseFragment fragment;

    public SelectResetRunnable(final CNDECaptureTrapezeoidReviseFragment target) {
        fragment = target;
    }

    @Override
    public void run() {
        if (fragment.selectMode
                == CNDECaptureTrapezeoidReviseFragment.FigureSelectMode.ALL_SELECT) {
            // 表示されているのが「全て選択」の場合
            if (fragment.allSelectButton != null && fragment.reselectButton != null) {
                fragment.allSelectButton.setVisibility(View.INVISIBLE);
                fragment.reselectButton.setVisibility(View.VISIBLE);
                fragment.selectMode = CNDECaptureTrapezeoidReviseFragment.FigureSelectMode.RESELECT;
            }
        }
        // ボタンを無効化
        CNDECaptureTrapezeoidReviseFragment.setButtonsEnabled(fragment, false);
    }
}
