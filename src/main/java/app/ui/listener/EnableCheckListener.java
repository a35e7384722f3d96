/*
 * Checkbox listener that copies the checked state onto another view's enabled flag, so that view
 * is usable only while the box is checked.
 */
package app.ui.listener;

import android.view.View;
import android.widget.CompoundButton;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class EnableCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final View view;

    public EnableCheckListener(SetupActivity.SetupPageFragment fragment, View view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.view.setEnabled(isChecked);
    }
}
