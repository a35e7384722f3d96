/*
 * Click listener that opens TrimmingConfigFragment's SizeChangeDialogFragment, with that fragment
 * set as target using request code 0.
 */
package app.ui.viewer.listeners;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.TrimmingConfigFragment;

public class TrimmingSizeClickListener implements View.OnClickListener {

    public final TrimmingConfigFragment fragment;

    public TrimmingSizeClickListener(TrimmingConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TrimmingConfigFragment.SizeChangeDialogFragment dialog =
                new TrimmingConfigFragment.SizeChangeDialogFragment();
        dialog.setTargetFragment(fragment, 0);
        // This tag string is the same one TrimmingConfigClickListener uses for its confirmation
        // dialog.
        dialog.show(fragment.getFragmentManager(), "TrimmingConfigFragment.TAG_DIALOG");
    }
}
