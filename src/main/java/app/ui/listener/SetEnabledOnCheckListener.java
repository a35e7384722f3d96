/*
 * Enables the given view while the checkbox is checked and disables it when unchecked; the
 * fragment passed to the constructor is not stored.
 */
package app.ui.listener;

import android.view.View;
import android.widget.CompoundButton;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class SetEnabledOnCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final View view;

    public SetEnabledOnCheckListener(SetupActivity.SetupPageFragment fragment, View v) {
        view = v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        view.setEnabled(isChecked);
    }
}
