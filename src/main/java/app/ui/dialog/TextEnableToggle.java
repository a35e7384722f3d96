/*
 * Checked-change listener that copies the checkbox state onto a TextView's enabled state; the
 * CustomDialogs argument is not kept.
 */
package app.ui.dialog;

import android.widget.CompoundButton;
import android.widget.TextView;

public class TextEnableToggle implements CompoundButton.OnCheckedChangeListener {
    public final TextView textView;

    public TextEnableToggle(CustomDialogs dialogs, TextView textView) {
        this.textView = textView;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.textView.setEnabled(isChecked);
    }
}
