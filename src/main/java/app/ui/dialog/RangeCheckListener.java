/*
 * Toggles page-range input when a checkbox changes. Checking enables and focuses both fields,
 * checks their text against limit, and scrolls down; unchecking disables them. It drives the
 * positive button of the static PrinterHelper.activeDialog, so that dialog must be set before the
 * box changes.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;

import app.print.context.PrinterHelper;

public class RangeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int limit;
    public final EditText maxField;
    public final EditText minField;
    public final ScrollView scrollView;

    public RangeCheckListener(EditText minField, EditText maxField, int limit, ScrollView scrollView) {
        this.minField = minField;
        this.maxField = maxField;
        this.limit = limit;
        this.scrollView = scrollView;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.minField.setEnabled(true);
            this.minField.setFocusable(true);
            this.minField.setFocusableInTouchMode(true);
            this.maxField.setEnabled(true);
            this.maxField.setFocusable(true);
            this.maxField.setFocusableInTouchMode(true);
            // The positive button follows PrinterHelper.isValidIntRange on min text, max text and
            // limit, so a range already invalid keeps OK disabled as soon as the box is checked.
            PrinterHelper.activeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(PrinterHelper.isValidIntRange(this.minField.getText().toString(), this.maxField.getText().toString(), this.limit));
            // FOCUS_DOWN scrolls to the end of the content.
            this.scrollView.fullScroll(View.FOCUS_DOWN);
            return;
        }
        this.minField.setEnabled(false);
        this.minField.setFocusable(false);
        this.minField.setFocusableInTouchMode(false);
        this.maxField.setEnabled(false);
        this.maxField.setFocusable(false);
        this.maxField.setFocusableInTouchMode(false);
        // With range input switched off, no range has to be valid, so the positive button is
        // enabled.
        PrinterHelper.activeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }
}
