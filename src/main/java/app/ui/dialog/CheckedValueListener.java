package app.ui.dialog;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.print.context.PrinterHelper;

/**
 * "Current page" choice of the range dialog: sets both ends of the range to the page shown.
 */
public class CheckedValueListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText countText;
    public final EditText maxText;
    /** The page shown, 1-based. */
    public final int position;

    public CheckedValueListener(EditText countText, int position, EditText maxText) {
        this.countText = countText;
        this.position = position;
        this.maxText = maxText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking acts. Example: the third page gives the range 3 to 3.
        if (isChecked) {
            PrinterHelper.activeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            String page = Integer.toString(position);
            countText.setText(page);
            maxText.setText(page);
        }
    }
}
