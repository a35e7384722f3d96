/*
 * Maps the checked radio button to a mode number, type_a to 0 and type_b to 1. It tells the
 * callback the trimming was removed before it applies the new orientation selection.
 */
package app.ui.viewer.listeners;

import android.widget.RadioGroup;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.TrimmingConfigFragment;

public class TrimmingModeRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final TrimmingConfigFragment fragment;

    public TrimmingModeRadioListener(TrimmingConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int selectedMode;
        if (checkedId == R.id.type_a) {
            selectedMode = 0;
        } else if (checkedId == R.id.type_b) {
            selectedMode = 1;
        } else {
            // Any other id, including -1 when the group is cleared, throws before the callback is
            // notified.
            throw new RuntimeException("Unexpected selection.");
        }

        fragment.callback.onTrimmingRemoved();
        fragment.setOrientationSelection(selectedMode);
    }
}
