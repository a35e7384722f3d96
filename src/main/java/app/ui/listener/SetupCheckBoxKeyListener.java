/*
 * Key listener that unchecks its check box whenever a back key event reaches the view.
 */
package app.ui.listener;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class SetupCheckBoxKeyListener implements View.OnKeyListener {
    public final CheckBox checkBox;

    /**
     * The fragment argument is accepted but not stored; only the check box is kept.
     */
    public SetupCheckBoxKeyListener(SetupActivity.SetupPageFragment setupPageFragment, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // 4 is the back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.checkBox.setChecked(false);
        }
        // Returning false leaves the event unconsumed, so the back key's normal handling still
        // runs.
        return false;
    }
}
