/*
 * Key listener that unchecks the held check box when the back key reaches the view. The click is
 * still passed on, because onKey returns false and so does not consume the event.
 */
package app.ui.listener;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.CheckBox;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class CheckBoxKeyListener implements OnKeyListener {
	public final CheckBox checkBox;

	public CheckBoxKeyListener(SetupActivity.SetupPageFragment setupPageFragment, CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.checkBox.setChecked(false);
		}
		return false;
	}
}
