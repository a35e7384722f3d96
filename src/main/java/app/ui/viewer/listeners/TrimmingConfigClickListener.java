/*
 * Toggles the trimming controls. When they are enabled, a click disables them. When they are
 * disabled, a click enables them, unless the callback requires a compression confirmation; in that
 * case a CompressConfirmDialog targeted at the fragment is shown instead.
 */
package app.ui.viewer.listeners;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.TrimmingConfigFragment;

public class TrimmingConfigClickListener implements View.OnClickListener {

    public final TrimmingConfigFragment fragment;

    public TrimmingConfigClickListener(TrimmingConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.enabled) {
            fragment.setControlsEnabled(false);
        } else {
            if (fragment.callback.needsCompressConfirm()) {
                TrimmingConfigFragment.CompressConfirmDialog dialog =
                        new TrimmingConfigFragment.CompressConfirmDialog();
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.getFragmentManager(),
                        "TrimmingConfigFragment.TAG_DIALOG");
                // The controls stay disabled here, because this click only shows the dialog.
                return;
            }
            fragment.setControlsEnabled(true);
        }
    }
}
