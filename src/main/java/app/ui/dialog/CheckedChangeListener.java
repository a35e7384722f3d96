/*
 * When its checkbox becomes checked, enables the positive button of PrinterHelper.activeDialog and
 * resets the count field to 1 and the total field to the stored maximum. Unchecking changes
 * nothing.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.print.context.PrinterHelper;

/**
 * check changed listener.
 */
public class CheckedChangeListener implements CheckBox.OnCheckedChangeListener {
    public final EditText countText;
    public final EditText maxText;
    public final int max;

    /**
     * on checked listener.
     * @param countText 数
     * @param maxText 合計
     * @param max 一時の最大値
     */
    public CheckedChangeListener(EditText countText, EditText maxText, int max) {
        this.countText = countText;
        this.maxText = maxText;
        this.max = max;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Relies on PrinterHelper.activeDialog already referring to the shown dialog that
            // holds this checkbox, since the button is looked up there rather than passed in.
            PrinterHelper.activeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            String vText = "1";
            countText.setText(vText);
            maxText.setText(Integer.toString(max));
        }
    }
}
